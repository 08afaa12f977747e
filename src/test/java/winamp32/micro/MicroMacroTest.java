/*
 * Runs MicroMacro in real Robocode battles and checks its placing, its per-turn behaviour and its
 * angle maths. The @BeforeClass battle against SittingDuck and Crazy fills the static counters and
 * result, which three tests only read, so they rely on that battle finishing first. The last-enemy
 * test runs its own battle against two SittingDucks.
 */
package winamp32.micro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.RobotState;
import robocode.util.Utils;

public class MicroMacroTest {
	/**
	 * Used both to load the robot and to pick its snapshots and results by name.
	 */
	static final String NAME = "winamp32.micro.MicroMacro*";
	static final int ROUNDS = 5;

	static BattleResults result;
	static int aliveTurns;
	static int radarTurns;
	static int movingTurns;
	static int wallTurns;

	// A battle in the real engine, loading the robots from ROBOTPATH as the start does.
	static void fight(String enemies, BattleAdaptor watcher) {
		RobocodeEngine engine = new RobocodeEngine();
		engine.addBattleListener(watcher);
		engine.runBattle(new BattleSpecification(ROUNDS, new BattlefieldSpecification(800, 600),
				engine.getLocalRepository(NAME + "," + enemies)), true);
		engine.close();
	}

	@BeforeClass
	public static void fightDuckAndCrazy() {
		fight("sample.SittingDuck,sample.Crazy", new BattleAdaptor() {
			// Starting at NaN makes the first comparison count as a change, since NaN never equals
			// a heading.
			double radar = Double.NaN;

			public void onTurnEnded(TurnEndedEvent e) {
				for (IRobotSnapshot r : e.getTurnSnapshot().getRobots()) {
					if (!r.getName().equals(NAME) || !r.getState().isAlive())
						continue;
					aliveTurns++;
					if (r.getRadarHeading() != radar)
						radarTurns++;
					radar = r.getRadarHeading();
					if (r.getVelocity() != 0)
						movingTurns++;
					if (r.getState() == RobotState.HIT_WALL)
						wallTurns++;
				}
			}

			public void onBattleCompleted(BattleCompletedEvent e) {
				// Assumes MicroMacro is among the results; otherwise result stays null and the
				// assertions on it throw.
				for (BattleResults r : e.getSortedResults())
					if (r.getTeamLeaderName().equals(NAME))
						result = r;
			}
		});
	}

	@Test
	public void winsEveryRoundAgainstTwoByShooting() {
		assertEquals(1, result.getRank());
		assertEquals(ROUNDS, result.getFirsts());
		assertTrue(result.getBulletDamage() > 0);
	}

	@Test
	public void spinsRadarAndKeepsMoving() {
		// With 1000 alive turns, the radar must move on more than 900 and the robot must move on
		// more than 800.
		assertTrue(radarTurns > aliveTurns * 0.9);
		assertTrue(movingTurns > aliveTurns * 0.8);
	}

	@Test
	public void turnsAwayFromWalls() {
		// Counts turns in the HIT_WALL state summed over all five rounds.
		assertTrue("turns against a wall: " + wallTurns, wallTurns < 40);
	}

	@Test
	public void aimsAtTheLastEnemyAfterTheFirstDies() {
		final int[] turns = new int[2];
		fight("sample.SittingDuck,sample.SittingDuck", new BattleAdaptor() {
			public void onTurnEnded(TurnEndedEvent e) {
				IRobotSnapshot me = null;
				IRobotSnapshot enemy = null;
				int alive = 0;
				for (IRobotSnapshot r : e.getTurnSnapshot().getRobots()) {
					if (!r.getState().isAlive())
						continue;
					alive++;
					if (r.getName().equals(NAME))
						me = r;
					else
						enemy = r;
				}
				// Only turns with MicroMacro and exactly one enemy alive are counted, so enemy is
				// non-null here.
				if (alive != 2 || me == null)
					return;
				turns[0]++;
				// atan2 of dx then dy gives a heading measured clockwise from north, as the gun
				// heading is.
				double bearing = Math.atan2(enemy.getX() - me.getX(), enemy.getY() - me.getY());
				if (Math.abs(Utils.normalRelativeAngle(bearing - me.getGunHeading())) < Math.PI / 8)
					turns[1]++;
			}
		});
		assertTrue("gun on the last enemy in " + turns[1] + " of " + turns[0] + " turns",
				turns[1] > turns[0] * 0.85);
	}

	@Test
	public void getAngleTurnsToPointsOnEitherSide() {
		// Pinning the position at (100,100) lets getAngle run without an engine.
		MicroMacro robot = new MicroMacro() {
			public double getX() {
				return 100;
			}

			public double getY() {
				return 100;
			}
		};
		double q = Math.PI / 4;
		assertEquals(q, robot.getAngle(200, 200, 0), 1e-9);
		assertEquals(2 * q, robot.getAngle(200, 100, 0), 1e-9);
		assertEquals(-2 * q, robot.getAngle(0, 100, 0), 1e-9);
		assertEquals(q, robot.getAngle(200, 0, 2 * q), 1e-9);
		// From (100,100) to (0,0) the heading is -3π/4; minus π/2 gives -5π/4, which is expected
		// as 3π/4.
		assertEquals(3 * q, robot.getAngle(0, 0, 2 * q), 1e-9);
		assertEquals(-3 * q, robot.getAngle(0, 200, 2 * q), 1e-9);
	}
}
