/*
 * Drives a Robocode tank that follows one target, predicts its position linearly and fires at the
 * predicted point. Each tick, run applies checkBounds, reverses and wiggles the body, aims the gun
 * at aimX/aimY and fires. onScannedRobot updates the target, aim and power, and onRobotDeath
 * clears the target.
 */
package winamp32.micro;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import robocode.AdvancedRobot;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class MicroMacro extends AdvancedRobot {
	int turnDir;
	int moveDir;

	public String target;
	double power;
	double x;
	double y;
	double aimX;
	double aimY;
	double distance;
	double scanTime;

	private final void init() {
		turnDir = 90;
		moveDir = 1;
	}

	public void run() {
		setAdjustGunForRobotTurn(true);
		setAdjustRadarForRobotTurn(true);
		setAdjustRadarForGunTurn(true);
		setTurnRadarRight(Double.POSITIVE_INFINITY);
		while (true) {
			checkBounds();
			// Reverses every 20 ticks or when stopped; the flip after doMove sets the next
			// direction.
			if (getVelocity() == 0 || getTime() % 20 == 0) {
				doMove();
				moveDir = moveDir * -1;
			}
			setTurnGunRightRadians(getAngle(aimX, aimY, getGunHeadingRadians()));
			if (getTurnRemaining() == 0) {
				setTurnRight(turnDir);
				turnDir = turnDir * -1;
			}
			if (getEnergy() > 0.1 && target != null) {
				if (new Rectangle2D.Double(18, 18, getBattleFieldWidth() - 36, getBattleFieldHeight() - 36)
						.contains(aimX, aimY)) {
					setFire(power);
				}
			}
			execute();
		}
	}

	public void onScannedRobot(ScannedRobotEvent e) {
		double d = e.getDistance();
		double b = e.getBearingRadians();
		double absb = getHeadingRadians() + b;
		double x1 = getX() + Math.sin(absb) * d;
		double y1 = getY() + Math.cos(absb) * d;
		double cTime = getTime();
		if (d < 120 && !onTheWall) {
			// Retreats from a robot under 120 pixels away, moving forward if it is behind and in
			// reverse if it is ahead.
			moveDir = Math.abs(b) > Math.PI / 2 ? 1 : -1;
			doMove();
		}
		if (e.getName().equals(target)) {
			double t = cTime - scanTime;
			double vX = (x1 - x) / t;
			double vY = (y1 - y) / t;
			// At 400 pixels the power is 1.0, and the 134 floor caps it near 2.99.
			power = 400 / (d < 134 ? 134 : d);
			x = x1;
			y = y1;
			// step the target forward linearly until a bullet of this power could reach it
			for (int i = 0;; i++) {
				// Stops at the first tick i whose bullet travel, (20 - 3*power) * i, exceeds the
				// distance to the predicted point.
				if (Point2D.Double.distance(getX(), getY(), x1, y1) >= (20 - 3 * power) * i) {
					x1 += vX;
					y1 += vY;
				} else {
					// asin(sin(b)) folds the bearing into ±90 degrees, so this catches robots
					// within 45 degrees of straight ahead or straight behind.
					if (Math.abs(Math.asin(Math.sin(b))) < Math.PI / 4) {
						setTurnRightRadians(Utils.normalRelativeAngle(Math.PI / 2 - Math.abs(b)));
					}
					break;
				}
			}
		} else {
			// only switch to a new target if it is clearly closer than the current one
			if (target != null && d + 100 >= distance) {
				return;
			}
			x = x1;
			y = y1;
			target = e.getName();
		}
		aimX = x1;
		aimY = y1;
		distance = d;
		scanTime = cTime;
	}

	public void doMove() {
		setAhead(Double.POSITIVE_INFINITY * moveDir);
	}

	public void onRobotDeath(RobotDeathEvent e) {
		target = null;
	}

	boolean onTheWall;

	public void checkBounds() {
		double border = 50;
		Rectangle2D.Double rect = new Rectangle2D.Double(border, border, getBattleFieldWidth() - border * 2,
				getBattleFieldHeight() - border * 2);
		double turnAng = getAngle(getBattleFieldWidth() / 2, getBattleFieldHeight() / 2, getHeadingRadians());
		// Outside the 50-pixel inset, heads for the field centre, backing up when the centre lies
		// over 90 degrees off the heading so the turn stays small.
		if (onTheWall = !rect.contains(getX(), getY())) {
			if (Math.abs(turnAng) > Math.PI / 2) {
				turnAng = Utils.normalRelativeAngle(turnAng - Math.PI);
				moveDir = -1;
			} else
				moveDir = 1;
			doMove();
			setTurnRightRadians(turnAng);
		}
	}

	/**
	 * Gives the right turn in radians, within ±π, to face (x, y). PI is added or subtracted when
	 * the point lies west, and PI/2 - alpha converts the math angle to a compass one.
	 */
	public double getAngle(double x, double y, double heading) {
		double deltaX = getX() - x;
		double alpha = Math.atan((getY() - y) / deltaX);
		if (deltaX > 0)
			alpha += Math.PI * (alpha < 0 ? 1 : -1);
		return Utils.normalRelativeAngle(Math.PI / 2 - alpha - heading);
	}

	public MicroMacro() {
		init();
	}
}
