/*
 * Moves one fired shot along a precomputed trajectory held in the xs/ys point arrays, advancing
 * one point per update call and picking its look and behaviour from a numeric type and the battle
 * mode. The constructor runs init, which chooses how the shot is drawn, sets behaviour flags and
 * fires launch-time side effects. update then reads the flags each tick to spawn effects, run
 * type-specific motion and call destroy once the path ends. destroy applies the impact: player
 * hits, terrain digging, explosions and scene flags, then reports to
 * GameScene.battle.onProjectileDone. paint draws whichever representation init chose, and for type
 * 49 also drives a two-stage trail from the static driftX/driftY steps.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import selnoVo.TerrainMidlet;

/**
 * Each instance is meant to have update called once per game tick and paint once per frame. paint
 * uses the first non-null of rotatedImage, sprite and spriteImage, so init normally fills only one
 * of them.
 */
public final class Projectile {

	/**
	 * Images shared by every instance, loaded once in the static block below.
	 */
	private static Image bombImage;
	private static Image specialBulletImage;
	private static Image grenadeImage;
	private static Image webImage;
	private static Image chuoiImage;
	private static Image noEffectImage;
	private static Image gaBullImage;
	private static Image trungVangImage;
	private static Image trungImage;
	private static Image chuotBulletImage;
	private static Image thienThachImage;
	private static Image danImage;
	private static Image missile13Image;
	private static Image khoangImage;
	private static Image daoDatImage;
	private static Image daoDat2Image;
	private static Image saoBangImage;
	private static Image chatLongImage;
	private static Image boomerangImage;
	private static Image bigMissileImage;
	private static Image laserImage;
	private static Image axitImage;
	private static Image cannonImage;
	public static Image rocketImage;
	public static Image gunIconImage;

	/**
	 * Drawn by mainCanvas.drawRotated at the angle in rotation; it takes precedence over sprite
	 * and spriteImage in paint.
	 */
	private Image rotatedImage;
	/**
	 * Vertical strip of square cells for types 0–8 and 49, where paint cuts the cell in row
	 * bulletId; for other types it is drawn whole.
	 */
	private Image spriteImage = null;
	private AnimatedSprite sprite = null;

	public byte type;
	/**
	 * Trajectory points, indexed together by frameIndex; update assumes ys is at least as long as
	 * xs.
	 */
	public short[] xs;
	public short[] ys;
	public int frameIndex = 0;
	/**
	 * Set only for type 37, from the movement between the previous and current point.
	 */
	public int angle;

	/**
	 * Variant index handed to getBulletImage and used as the row when painting strips; it stays 0
	 * with the four-argument constructors, and init forces it to 0 for type 11 in battle mode 1.
	 */
	private int bulletId;
	/**
	 * posX/posY are reloaded from the path at the start of every update; lastX/lastY are written
	 * only when the shot leaves the play area, but are always passed to onProjectileDone.
	 */
	private int posX, posY, lastX, lastY;
	private int direction = Sprite.TRANS_NONE;
	/**
	 * For type 49, startX/startY hold the path's highest point, and the trail fields measure how
	 * far each trail segment has grown in paint.
	 */
	private int startX, startY, trailWidth, trailTicks, trailDx, trailDy, trailMoveX, trailMoveY;
	/**
	 * Wobble offset oscillates in steps and flips direction every three calls to animateWobble.
	 */
	private int wobbleOffset, wobbleTicks, wobbleStep;
	/**
	 * One tick counter shared by the timed, digging, timer and falling behaviours; a shot normally
	 * uses only one of them.
	 */
	private int lifeTicks, pathIndex, pathOffset, pathFrameTicks;
	/**
	 * rotation holds degrees for drawRotated; shotCounter throttles emitTick; blinkPhase cycles
	 * the burning overlay; fadeStep drives the type 15 column.
	 */
	private int rotation, animFrame, shotCounter, blinkPhase, fadeStep;
	private int pathStartFrame, pathEndFrame;
	/**
	 * Colour sampled from the type 49 bullet image in init and used for its trail in battle mode
	 * 0.
	 */
	private int trailColor;

	/**
	 * returning applies to type 26 and deflected to type 17; destroy reads them to add extra
	 * impact effects.
	 */
	private boolean returning = false;
	private boolean deflected = false;
	private boolean emitsSmoke, leavesTrail, emitsSparks, emitsDust;
	private boolean animated, scatters, reverseAnim, burning, blinks;
	private boolean visible, glows, spinning, homing, falling;
	private boolean hitsWall, followsTarget, trailDone, trailReady;
	private boolean wobbleDir, pathActive, removed;
	/**
	 * Index into PlayerManager.players of the shooter.
	 */
	private byte ownerIndex;

	/**
	 * Filled only for type 48, and only by the path constructor.
	 */
	private Vector<PathPoint> pathPoints;

	/**
	 * Source of ids for terrain objects created when a web shot lands; each use increments it.
	 */
	public static int nextObjectId = 200;
	/**
	 * Per-paint growth steps for the type 49 trail; update treats the trail as active only when
	 * both are non-zero.
	 */
	public static int driftX, driftY;
	public static byte[] dataBytes = null;

	static {
		// Most images go through ImageLoader with a shared prefix; the last two below are read
		// directly by full resource path.
		ImageLoader loader = new ImageLoader("/item/item");
		bombImage = loader.load("bomb.png");
		specialBulletImage = loader.load("specialbullet.png");
		grenadeImage = loader.load("grenade.png");
		webImage = loader.load("web.png");
		chuoiImage = loader.load("chuoi2.png");
		gaBullImage = loader.load("gaBull2.png");
		rocketImage = loader.load("rocket2.png");
		trungVangImage = loader.load("trungvang.png");
		trungImage = loader.load("trung2.png");
		chuotBulletImage = loader.load("chuotBull.png");
		thienThachImage = loader.load("thienthach.png");
		danImage = loader.load("dan.png");
		missile13Image = loader.load("13Missile.png");
		khoangImage = loader.load("khoang.png");
		daoDatImage = loader.load("daodat.png");
		daoDat2Image = loader.load("daodat2.png");
		saoBangImage = loader.load("saobang.png");
		gunIconImage = loader.load("gunIcon.png");
		bigMissileImage = loader.load("bigMissile.png");
		laserImage = loader.load("laser.png");
		cannonImage = loader.load("cannon.png");
		chatLongImage = loader.load("chatlong.png");
		boomerangImage = loader.load("boomerang-big.png");
		// If either resource is missing, the IOException is ignored and the field stays null.
		try {
			noEffectImage = Image.createImage("/effect/no.png");
			axitImage = Image.createImage("/item/axit.png");
		} catch (IOException iOE) {
		}
	}

	/**
	 * bulletId keeps its default 0 here, so image variants resolve to the first one.
	 */
	public Projectile(byte type, short[] xs, short[] ys, byte ownerIndex) {
		visible = true;
		frameIndex = 0;
		trailWidth = 10;
		wobbleStep = 4;
		lifeTicks = 0;
		removed = false;
		init(type, xs, ys, ownerIndex);
	}

	/**
	 * bulletId is stored before init because init passes it to getBulletImage and uses it to
	 * sample the type 49 colour.
	 */
	public Projectile(byte type, short[] xs, short[] ys, byte ownerIndex, int bulletId) {
		visible = true;
		frameIndex = 0;
		trailWidth = 10;
		wobbleStep = 4;
		lifeTicks = 0;
		removed = false;
		this.bulletId = bulletId;
		init(type, xs, ys, ownerIndex);
	}

	/**
	 * loadPath must run after init because it checks type, which init assigns.
	 */
	public Projectile(byte type, short[] xs, short[] ys, byte ownerIndex, short[] pathXs, short[] pathYs) {
		visible = true;
		frameIndex = 0;
		trailWidth = 10;
		wobbleStep = 4;
		lifeTicks = 0;
		removed = false;
		init(type, xs, ys, ownerIndex);
		loadPath(pathXs, pathYs);
	}

	/**
	 * xs and ys must each hold at least one point, since xs[0] and ys[0] are read at once. Besides
	 * visuals, init changes global state: View.mode, the current player's flight fields, launch
	 * effects and a sound.
	 */
	private void init(byte type, short[] xs, short[] ys, byte ownerIndex) {
		this.type = type;
		this.ownerIndex = ownerIndex;
		this.xs = xs;
		this.ys = ys;
		posX = xs[0];
		posY = ys[0];
		rotatedImage = null;
		// Mode-dependent cases test only 0 and 1, so any other mode value leaves those cases
		// without a sprite or image.
		byte warMachMode = GameScene.battle.mode;
		switch (type) {
			case 0:
				if (warMachMode == 0) {
					spriteImage = BulletImages.images[0];
					leavesTrail = true;
					sprite = null;
				}
				if (warMachMode == 1) {
					emitsSparks = true;
					sprite = new AnimatedSprite(cannonImage, 14, 14);
					animated = true;
					spriteImage = null;
				}
				break;
			case 1:
				rotatedImage = TerrainMidlet.mainCanvas.getBulletImage(BulletImages.images[1], bulletId);
				spinning = true;
				emitsSmoke = true;
				break;
			case 2:
				if (warMachMode == 0) {
					sprite = new AnimatedSprite(BulletImages.images[2], 16, 16);
					sprite.frameCount = 2;
					animated = true;
				}
				if (warMachMode == 1) {
					sprite = new AnimatedSprite(BulletImages.images[2], 16, 16);
					sprite.frameCount = 2;
					animated = true;
				}
				break;
			case 3:
				sprite = new AnimatedSprite(bombImage, 24, 24);
				animated = true;
				emitsDust = true;
				break;
			case 4:
			case 16:
				sprite = new AnimatedSprite(specialBulletImage, 32, 32);
				emitsSmoke = true;
				animated = true;
				break;
			case 5:
			case 36:
				sprite = new AnimatedSprite(specialBulletImage, 32, 32);
				// A shot the current player is riding gets no smoke trail.
				if (!PlayerManager.current().ridingBullet) {
					emitsSmoke = true;
				}
				break;
			case 6:
				sprite = new AnimatedSprite(BulletImages.images[5], 20, 20);
				sprite.frameCount = 4;
				animated = true;
				break;
			case 7:
			case 31:
				sprite = new AnimatedSprite(grenadeImage, 8);
				// A shot starting right of the current player steps frames forward; otherwise it
				// steps them backward.
				setAnimDirection();
				emitsSmoke = true;
				break;
			case 8:
			case 56:
				sprite = new AnimatedSprite(webImage, 12, 12);
				setAnimDirection();
				emitsSmoke = true;
				break;
			case 9:
				if (warMachMode == 0) {
					sprite = new AnimatedSprite(TerrainMidlet.mainCanvas.getBulletImage(BulletImages.images[3], bulletId), 4);
				}
				if (warMachMode == 1) {
					sprite = new AnimatedSprite(chuoiImage, 4);
				}
				// Facing is fixed once at launch here; homing types refresh it every tick in
				// update.
				updateDirection();
				animated = true;
				break;
			case 10:
				if (warMachMode == 0) {
					rotatedImage = TerrainMidlet.mainCanvas.getBulletImage(BulletImages.images[4], bulletId);
					spinning = true;
				}
				if (warMachMode == 1) {
					rotatedImage = TerrainMidlet.mainCanvas.getBulletImage(BulletImages.images[4], bulletId);
					spinning = true;
					emitsSparks = true;
				}
				break;
			case 11:
				if (warMachMode == 0) {
					sprite = new AnimatedSprite(BulletImages.images[5], 20, 20);
					sprite.frameCount = 4;
					emitsDust = true;
					animated = true;
				}
				if (warMachMode == 1) {
					// Clearing bulletId makes paintRow draw row 0 of the danImage sheet.
					bulletId = 0;
					sprite = new AnimatedSprite(danImage, 18, 18);
					emitsSmoke = true;
					animated = true;
				}
				break;
			case 12:
				sprite = new AnimatedSprite(BulletImages.images[5], 20, 20);
				sprite.frameCount = 4;
				emitsDust = true;
				animated = true;
				break;
			case 13:
				glows = true;
				break;
			case 14:
			case 40:
				scatters = true;
				break;
			case 15:
				blinks = true;
				// An invisible type 15 is painted as a vertical column, and update runs its impact
				// sequence from the start flag blinks.
				visible = false;
				break;
			case 17:
			case 18:
				if (warMachMode == 0) {
					sprite = new AnimatedSprite(TerrainMidlet.mainCanvas.getBulletImage(BulletImages.images[8], bulletId), 8);
				}
				if (warMachMode == 1) {
					sprite = new AnimatedSprite(TerrainMidlet.mainCanvas.getBulletImage(BulletImages.images[8], bulletId), 8);
					emitsSparks = true;
				}
				animated = true;
				homing = true;
				break;
			case 19:
				if (warMachMode == 0) {
					rotatedImage = TerrainMidlet.mainCanvas.getBulletImage(BulletImages.images[6], bulletId);
				}
				if (warMachMode == 1) {
					rotatedImage = gaBullImage;
					followsTarget = true;
					leavesTrail = true;
				}
				spinning = true;
				break;
			case 20:
				if (warMachMode == 0) {
					sprite = new AnimatedSprite(trungVangImage, 12, 11);
				}
				if (warMachMode == 1) {
					sprite = new AnimatedSprite(trungImage, 20, 20);
				}
				animated = true;
				break;
			case 21:
				if (warMachMode == 0) {
					sprite = new AnimatedSprite(TerrainMidlet.mainCanvas.getBulletImage(BulletImages.images[7], bulletId), 4);
					animated = true;
				}
				if (warMachMode == 1) {
					sprite = new AnimatedSprite(boomerangImage, 4);
					animated = true;
					emitsSparks = true;
				}
				break;
			case 22:
				sprite = new AnimatedSprite(chuotBulletImage, 25, 13);
				animated = true;
				homing = true;
				break;
			case 23:
				sprite = new AnimatedSprite(saoBangImage, 15, 15);
				animated = true;
				spinning = true;
				break;
			case 24:
				sprite = new AnimatedSprite(thienThachImage, 27, 28);
				animated = true;
				break;
			case 25:
				sprite = new AnimatedSprite(daoDatImage, 16, 16);
				animated = true;
				break;
			case 26:
			case 27:
			case 33:
				rotatedImage = rocketImage;
				spinning = true;
				emitsSmoke = true;
				break;
			case 28:
				sprite = new AnimatedSprite(missile13Image, 23, 23);
				animated = false;
				break;
			case 29:
				rotatedImage = rocketImage;
				spinning = true;
				break;
			case 30:
				sprite = new AnimatedSprite(khoangImage, 32, 32);
				animated = true;
				break;
			case 32:
			case 41:
				spriteImage = null;
				emitsSmoke = true;
				break;
			case 34:
				glows = true;
				break;
			case 37:
				sprite = new AnimatedSprite(bigMissileImage, 18, 39);
				animated = true;
				break;
			case 43:
				spriteImage = Player.specialImage;
				break;
			case 44:
				sprite = new AnimatedSprite(laserImage, 19, 19);
				spinning = true;
				break;
			case 47:
				sprite = new AnimatedSprite(axitImage, 15, 15);
				spinning = true;
				break;
			case 48:
				sprite = new AnimatedSprite(null, 14, 14);
				break;
			case 49:
				spriteImage = BulletImages.images[9];
				if (GameScene.displayMode == 0) {
					leavesTrail = true;
				}
				// The image's pixels are copied in row-major order, so index 5 is the sixth pixel
				// of the top row when the image is wider than five pixels; the image needs at
				// least six pixels.
				Image image = TerrainMidlet.mainCanvas.getBulletImage(spriteImage, bulletId);
				int width = image.getWidth();
				int height = image.getHeight();
				int[] rgb = new int[width * height];
				image.getRGB(rgb, 0, width, 0, 0, width, height);
				trailColor = rgb[5];
				break;
			case 51:
			case 53:
				leavesTrail = true;
				break;
			case 52:
				sprite = new AnimatedSprite(daoDat2Image, 24, 24);
				animated = true;
				break;
			case 54:
				sprite = new AnimatedSprite(saoBangImage, 15, 15);
				animated = true;
				spinning = true;
				break;
			case 55:
				sprite = new AnimatedSprite(chatLongImage, 20, 20);
				animated = true;
				spriteImage = null;
				break;
			case 57:
				glows = true;
				break;
			default:
				break;
		}
		// The type 49 trail is later aimed at the highest point of the path.
		if (type == 49) {
			int[] top = findHighestPoint(xs, ys);
			startX = top[0];
			startY = top[1];
		}
		// Every launch resets View.mode to 0; types 31, 32 and 35 land immediately at the launch
		// point, which also runs onProjectileDone before the constructor returns.
		View.mode = 0;
		if (type == 31 || type == 32 || type == 35) {
			destroy();
			if (PlayerManager.current().characterId != 15) {
				View.mode = 2;
			}
		}
		// For character 13 a type 36 shot starts a flight to the path's last x and is marked
		// removed, so paint never draws it.
		if (PlayerManager.current().characterId == 13) {
			PlayerManager.current().flightOffset = -5;
			PlayerManager.current().flightState = 5;
			if (type == 36) {
				PlayerManager.current().flightMode = 1;
				PlayerManager.current().targetX = xs[xs.length - 1];
				removed = true;
			}
		}
		if (PlayerManager.current().characterId == 14 && type == 36) {
			PlayerManager.current().targetX = xs[xs.length - 1];
			PlayerManager.current().flying = true;
			removed = true;
		}
		// Launch flash at the first path point: an explosion in battle mode 1 except for types 11
		// and 18, otherwise a kind-0 effect except for types 42 and 47.
		if (GameScene.battle.mode == 1) {
			if (type != 11 && type != 18) {
				new Explosion(xs[0], this.ys[0], (byte) 0);
			}
		} else if (type != 42 && type != 47) {
			GameScene.effects.add(xs[0], this.ys[0], (byte) 0);
		}
		// Type 45 restarts the canvas effect timer at launch.
		if (type == 45) {
			TerrainMidlet.mainCanvas.effectActive = true;
			TerrainMidlet.mainCanvas.effectTicks = 0;
		}
		Sound.play(1);
	}

	/**
	 * Forward stepping for types 3, 4 and 20 follows the scene tick, giving frames 0,0,1,1 as the
	 * tick runs 4,5,6,7; type 55 advances only on even canvas ticks, at half speed. Other types
	 * add one and wrap at frameCount. Backward stepping subtracts one, and a negative frame is
	 * reset to frameCount - 1 on the next backward call.
	 */
	private void advanceFrame(boolean reverse) {
		if (!reverse) {
			if (type == 3) {
				animFrame = (GameScene.tick / 2) % 2;
			} else if (type == 4) {
				animFrame = (GameScene.tick / 2) % 2;
			} else if (type == 20) {
				animFrame = (GameScene.tick / 2) % 2;
			} else if (type != 55 || TerrainMidlet.mainCanvas.ticks % 2 == 0) {
				animFrame++;
			}
			// An equality test is enough because increments are by one, and the tick-based frames
			// are only 0 or 1.
			if (animFrame == sprite.frameCount) {
				animFrame = 0;
			}
		} else {
			if (animFrame < 0) {
				animFrame = sprite.frameCount - 1;
			} else if (type == 4) {
				animFrame = (GameScene.tick / 2) % 2;
			} else {
				animFrame--;
			}
		}
	}

	/**
	 * pathYs must be at least as long as pathXs; for types other than 48 the list stays empty.
	 */
	private void loadPath(short[] xs, short[] ys) {
		pathPoints = new Vector<>();
		if (type == 48) {
			for (int i = 0; i < xs.length; i++) {
				pathPoints.addElement(new PathPoint(xs[i], ys[i]));
			}
		}
	}

	/**
	 * Maps a small code to a projectile type, e.g. 3 to 9 and 9 to 49; codes 0, 11, 12, 13 and any
	 * code above 15 or below 0 give type 0.
	 */
	public static byte mapType(byte type) {
		int mappedType = 0;
		switch (type) {
			case 0:
				mappedType = 0;
				break;
			case 1:
				mappedType = 1;
				break;
			case 2:
				mappedType = 2;
				break;
			case 3:
				mappedType = 9;
				break;
			case 4:
				mappedType = 10;
				break;
			case 5:
				mappedType = 11;
				break;
			case 6:
				mappedType = 19;
				break;
			case 7:
				mappedType = 21;
				break;
			case 8:
				mappedType = 17;
				break;
			case 9:
				mappedType = 49;
				break;
			case 10:
				mappedType = 48;
				break;
			case 11:
				mappedType = 0;
				break;
			case 12:
				mappedType = 0;
				break;
			case 13:
				mappedType = 0;
				break;
			case 14:
				mappedType = 33;
				break;
			case 15:
				mappedType = 37;
				break;
		}
		return (byte) mappedType;
	}

	/**
	 * Returns true only for types 4, 14, 16, 23 and 28.
	 */
	public static boolean isStationary(int type) {
		boolean stationary;
		switch (type) {
			case 4:
			case 14:
			case 16:
			case 23:
			case 28:
				stationary = true;
				break;
			default:
				stationary = false;
				break;
		}
		return stationary;
	}

	// Walks the line from (x, y) towards (endX, endY) and returns the first solid terrain point, or null.
	public static int[] traceLine(int x, int y, int endX, int endY) {
		int dirX, dirY, incX, incY, major, minor;
		int diffX = endX - x;
		int diffY = endY - y;
		if (diffX < 0) {
			dirX = -1;
		} else if (diffX > 0) {
			dirX = 1;
		} else {
			dirX = 0;
		}
		if (diffY < 0) {
			dirY = -1;
		} else if (diffY > 0) {
			dirY = 1;
		} else {
			dirY = 0;
		}
		major = Math.abs(diffX);
		minor = Math.abs(diffY);
		// The longer axis becomes major, with ties going to y; incX/incY is the straight step
		// along that axis, and a diagonal step is taken whenever the accumulator overflows.
		if (major <= minor) {
			major = Math.abs(diffY);
			minor = Math.abs(diffX);
			incX = 0;
			incY = dirY;
		} else {
			incX = dirX;
			incY = 0;
		}
		// Starting the accumulator at half of major centres the steps. From (0,0) to (4,2) the
		// points checked are (0,0), (1,1), (2,1), (3,2), (4,2): both ends are tested, and a
		// zero-length line tests only the start.
		int mid = major >> 1;
		for (int i = 0; i <= major; ++i) {
			if (Terrain.isSolid(x, y)) {
				return new int[]{x, y};
			}
			mid += minor;
			if (mid >= major) {
				mid -= major;
				x += dirX;
				y += dirY;
				continue;
			}
			x += incX;
			y += incY;
		}
		return null;
	}

	/**
	 * Normal facing when the shot is right of the current player, mirrored otherwise.
	 */
	private void updateDirection() {
		if (posX > PlayerManager.current().x) {
			direction = Sprite.TRANS_NONE;
		} else {
			direction = Sprite.TRANS_MIRROR;
		}
	}

	/**
	 * The counter reaches 4 on every fourth call, adds the effect and resets; smoke and dust share
	 * this counter.
	 */
	private void emitTick(byte type) {
		++shotCounter;
		if (shotCounter > 3) {
			GameScene.effects.add(posX, posY, type);
			shotCounter = 0;
		}
	}

	/**
	 * Timed types count lifeTicks in update and act when the count equals battle.force.
	 */
	public static boolean isTimed(int type) {
		boolean timed;
		switch (type) {
			case 17:
			case 19:
				timed = true;
				break;
			default:
				timed = false;
				break;
		}
		return timed;
	}

	// Returns the highest point (smallest y) of the path.
	private static int[] findHighestPoint(short[] xs, short[] ys) {
		short min = ys[0];
		for (int i = 1; i < ys.length; ++i) {
			if (ys[i] < min) {
				min = ys[i];
			}
		}
		for (int i = 0; i < ys.length; ++i) {
			if (ys[i] == min) {
				return new int[]{xs[i], ys[i]};
			}
		}
		return null;
	}

	/**
	 * update checks animated before reverseAnim, so only one direction ever runs.
	 */
	private void setAnimDirection() {
		if (posX > PlayerManager.current().x) {
			animated = true;
		} else {
			reverseAnim = true;
		}
	}

	/**
	 * Clears the type 26 and type 17 flags and puts battle power back to 1; where update calls
	 * this before destroy, destroy sees both flags false.
	 */
	private void resetFlags() {
		if (type == 26) {
			returning = false;
			GameScene.battle.power = 1;
		}
		if (type == 17) {
			deflected = false;
			GameScene.battle.power = 1;
		}
	}

	/**
	 * Moves two effect points symmetrically about the shot along WeaponEffects.angle; the shift by
	 * 10 divides the trig product by 1024. The first call steps by 4, later calls by 2. Starting
	 * from 0 with wobbleDir false, the offset runs -4, -6, -8, flips, -6, -4, -2, flips, and keeps
	 * swinging between -8 and -2. Phase 1 uses effect 13 for the inner pair and adds an outer
	 * effect-7 pair at twice the distance.
	 */
	private void animateWobble(int phase) {
		if (wobbleDir) {
			wobbleOffset += wobbleStep;
		} else {
			wobbleOffset -= wobbleStep;
		}
		wobbleStep = 2;

		int cx = posX;
		int cy = posY;
		int dx = cx + (MathUtil.cos(WeaponEffects.angle) * wobbleOffset >> 10);
		int dy = cy - (MathUtil.sin(WeaponEffects.angle) * wobbleOffset >> 10);
		int sx = cx - (MathUtil.cos(WeaponEffects.angle) * wobbleOffset >> 10);
		int sy = cy + (MathUtil.sin(WeaponEffects.angle) * wobbleOffset >> 10);

		GameScene.effects.add(dx, dy, (byte) (phase != 0 ? 13 : 7));
		GameScene.effects.add(sx, sy, (byte) (phase != 0 ? 13 : 7));

		if (phase == 1) {
			dx = cx + (MathUtil.cos(WeaponEffects.angle) * wobbleOffset >> 9);
			dy = cy - (MathUtil.sin(WeaponEffects.angle) * wobbleOffset >> 9);
			sx = cx - (MathUtil.cos(WeaponEffects.angle) * wobbleOffset >> 9);
			sy = cy + (MathUtil.sin(WeaponEffects.angle) * wobbleOffset >> 9);

			GameScene.effects.add(dx, dy, (byte) 7);
			GameScene.effects.add(sx, sy, (byte) 7);
		}

		++wobbleTicks;
		if (wobbleTicks == 3) {
			wobbleTicks = 0;
			wobbleDir = !wobbleDir;
		}
	}

	/**
	 * Type 25 digs and throws dirt while inside solid terrain, and ends when it leaves the map
	 * sideways, falls below its height or rises above y 100.
	 */
	private void updateDigging() {
		++lifeTicks;
		if (Terrain.isSolid(posX, posY)) {
			GameScene.effects.addParticle(posX, posY, MathUtil.randomOffset(4), MathUtil.random(-8, -5), (byte) 2);
			GameScene.terrain.dig(posX, posY, type);
		}
		if (posX < 0 || posX > Terrain.width || posY > Terrain.height || posY < 100) {
			destroy();
		}
	}

	/**
	 * Once a type 28 shot is falling, it lands 20 updates later.
	 */
	private void updateTimer() {
		if (falling) {
			++lifeTicks;
			if (lifeTicks == 20) {
				lifeTicks = 0;
				destroy();
			}
		}
	}

	/**
	 * The 2-pixel drop is added after update has reloaded posY from the path, so each tick's
	 * position sits 2 pixels below its path point.
	 */
	private void updateFalling() {
		posY += 2;
		if (Terrain.isSolid(posX, posY)) {
			GameScene.terrain.dig(posX, posY - 5, type);
			GameScene.effects.addParticle(posX, posY, MathUtil.randomOffset(5), MathUtil.randomOffset(5), (byte) 2);
			GameScene.effects.addParticle(posX, posY, -MathUtil.randomOffset(5), MathUtil.randomOffset(5), (byte) 2);
		}
		++lifeTicks;
		if (lifeTicks == 0) {
			destroy();
		}
	}

	/**
	 * Applies the impact at posX/posY, then reports the shot as finished unless it is type 15. It
	 * is called from init, update and paint.
	 */
	private void destroy() {
		// Except for types 5, 6, 22 and 30, the first player whose 34-by-34 box contains the point
		// is hit; for a player at (100, 200) the box starts at (83, 171). The break means at most
		// one player is hit.
		if (type != 6 && type != 5 && type != 22 && type != 30) {
			for (int i = 0; i < PlayerManager.players.length; i++) {
				if (PlayerManager.players[i] == null)
					continue;
				int targetX = PlayerManager.players[i].x;
				int targetY = PlayerManager.players[i].y;
				if (MathUtil.inRect(posX, posY, targetX - 12 - 5, targetY - 24 - 5, 34, 34)) {
					PlayerManager.players[i].hit(PlayerManager.players[i].state == 0 ? 0 : 2);
					break;
				}
			}
		}
		if (type == 34) {
			new Explosion(posX, posY, (byte) 1);
		} else if (type == 4) {
			WeaponEffects.specialHit(posX, posY);
		} else if (type == 14) {
			WeaponEffects.scatterHit(posX, posY);
		} else if (type == 13) {
			WeaponEffects.sparkHit(posX, posY);
		} else if (type == 23) {
			WeaponEffects.starStrike();
		} else if (type == 16) {
			new Explosion(posX, posY, (byte) 0);
			GameScene.battle.specialImpact(posX, posY);
		} else if (type == 17) {
			if (deflected) {
				GameScene.battle.timedImpact(posX, posY);
			}
			new Explosion(posX, posY, (byte) 0);
			GameScene.terrain.dig(posX, posY, type);
		} else if (type == 26) {
			if (returning) {
				WeaponEffects.rocketHit();
			}
			new Explosion(posX, posY, (byte) 0);
			GameScene.terrain.dig(posX, posY, type);
		} else if (type == 28) {
			WeaponEffects.missileHit();
			new Explosion(posX, posY, (byte) 0);
		} else if (type == 30) {
			new Explosion(posX, posY, (byte) 1);
		} else if (type == 5 || type == 36) {
			// Types 5 and 36 carry the shooter to the impact point, then either explode or end the
			// current player's ride according to character.
			PlayerManager.moveTo(ownerIndex, (short) posX, (short) posY);
			PlayerManager.players[ownerIndex].needsUpdate = true;
			PlayerManager.players[ownerIndex].moving = false;
			if (!PlayerManager.current().ridingBullet) {
				new Explosion(posX, posY, (byte) 1);
			} else {
				if (PlayerManager.current().characterId == 13) {
					PlayerManager.current().flightMode = 0;
					PlayerManager.current().flightState = 8;
					GameScene.effects.addParticle(posX, posY, MathUtil.randomOffset(4), MathUtil.random(-8, -5), (byte) 3);
					GameScene.effects.addParticle(posX, posY, MathUtil.randomOffset(3), MathUtil.random(-8, -4), (byte) 3);
					GameScene.effects.addParticle(posX, posY, MathUtil.randomOffset(2), MathUtil.random(-8, -4), (byte) 3);
				}
				if (PlayerManager.current().characterId == 14) {
					PlayerManager.current().launching = false;
					PlayerManager.current().flying = false;
				}
			}
		} else if (type == 8 || type == 56) {
			// The web becomes a terrain object with a fresh id, placed 21 px left and 20 px above
			// the impact.
			int id = nextObjectId++;
			Terrain.addObject(new TerrainObject(id, posX - 21, posY - 20, TerrainObject.defaultKind, true));
			new Explosion(posX, posY, (byte) 1);
		} else if (type == 57) {
			new Explosion(posX, posY, (byte) 1);
		} else if (type == 53) {
			// no impact effect
		} else if (type == 47) {
			new Explosion(posX, posY, (byte) 10);
			GameScene.terrain.dig(posX, posY, type);
		} else {
			// Fallback branch for every type not handled above: it digs terrain, scatters
			// particles, adds type-specific extras and plays sound 0.
			GameScene.terrain.dig(posX, posY, type);
			// This value only bounds the random draw that picks particle kind 2 (positive result)
			// or 3; the loop below adds two mirrored pairs thrown upward.
			int shakeAmount = type == 0 || type == 7 || type == 3 || type == 31 || type == 32 ? 2 : 3;
			if (type == 31 || type == 32) {
				PlayerManager.current().bombActive = false;
			}
			if (type == 31) {
				new Explosion(posX - 30, posY + 5, (byte) 0);
				new Explosion(posX, posY, (byte) 0);
				new Explosion(posX + 30, posY + 5, (byte) 0);
				GameScene.effects.add(posX - 30, posY + 5, (byte) 4);
				GameScene.effects.add(posX, posY, (byte) 4);
				GameScene.effects.add(posX + 30, posY + 5, (byte) 4);
				GameScene.effects.addParticle(posX, posY, MathUtil.randomOffset(4), MathUtil.random(-8, -5), (byte) 3);
				GameScene.effects.addParticle(posX, posY, MathUtil.randomOffset(3), MathUtil.random(-8, -4), (byte) 3);
				GameScene.effects.addParticle(posX, posY, MathUtil.randomOffset(2), MathUtil.random(-8, -4), (byte) 3);
			}
			for (int i = 0; i < 2; ++i) {
				int effectType = MathUtil.randomOffset(shakeAmount) > 0 ? 2 : 3;
				if (type == 19) {
					effectType = 8;
				}
				GameScene.effects.addParticle(posX, posY, Math.abs(MathUtil.randomOffset(4)), -MathUtil.random(8, 10), (byte) effectType);
				GameScene.effects.addParticle(posX, posY, -Math.abs(MathUtil.randomOffset(4)), -MathUtil.random(8, 10), (byte) effectType);
			}
			if (type == 3) {
				new Explosion(posX - 30, posY + 5, (byte) 0);
				new Explosion(posX, posY, (byte) 0);
				new Explosion(posX + 30, posY + 5, (byte) 0);
				GameScene.effects.add(posX - 30, posY + 5, (byte) 4);
				GameScene.effects.add(posX, posY, (byte) 4);
				GameScene.effects.add(posX + 30, posY + 5, (byte) 4);
			} else if (type == 15) {
				new Explosion(posX, posY + 20, (byte) 0);
				GameScene.effects.add(posX, posY, (byte) 4);
			} else if (type == 13) {
				// no extra effect
			} else if (type == 19) {
				GameScene.effects.addParticle(posX, posY, MathUtil.randomOffset(4), MathUtil.random(-8, -5), (byte) 10);
			} else if (type == 22) {
				new Explosion(posX - 30, posY + 5, (byte) 0);
				new Explosion(posX, posY, (byte) 0);
				new Explosion(posX + 30, posY + 5, (byte) 0);
				GameScene.effects.addParticle(posX, posY, MathUtil.randomOffset(4), MathUtil.random(-8, -5), (byte) 9);
			} else if (type == 35) {
				if (PlayerManager.current().characterId != 15) {
					new Explosion(posX - 15, posY + 15, (byte) 0);
					new Explosion(posX + 15, posY + 15, (byte) 0);
				}
			} else if (type == 37) {
				GameScene.bigMissileHit = true;
				GameScene.bigMissileX = posX;
				GameScene.bigMissileY = posY;
			} else if (type == 40) {
				GameScene.blastHit = true;
				GameScene.blastX = posX;
				GameScene.blastY = posY;
			} else if (type == 54) {
				GameScene.starHit = true;
				GameScene.starX = posX;
				GameScene.starY = posY;
			} else if (type == 50) {
				GameScene.specialHit = true;
				GameScene.specialX = posX;
				GameScene.specialY = posY;
				View.mode = 2;
			} else if (type == 55) {
				GameScene.flameHit = true;
				GameScene.flameX = posX;
				GameScene.flameY = posY;
			} else if (type == 55) {
				new Explosion(posX, posY, (byte) 15);
			} else if (type == 54) {
				new Explosion(posX, posY, (byte) 14);
			} else if (type == 42) {
				// Queues a strike from every living character-16 player to the impact point;
				// WeaponEffects consumes the queue once strikesPending is set.
				for (int i = 0; i < PlayerManager.players.length; i++) {
					if (PlayerManager.players[i] == null || PlayerManager.players[i].characterId != 16
							|| PlayerManager.players[i].status == 5)
						continue;
					WeaponEffects.strikes.addElement(new PathPoint(PlayerManager.players[i].x, PlayerManager.players[i].y, posX, posY));
				}
				WeaponEffects.strikesPending = true;
			} else if (type == 45) {
				GameScene.effects.addBeam(PlayerManager.players[ownerIndex].x, PlayerManager.players[ownerIndex].y, posX, posY, 0);
				GameScene.blastHit = true;
				GameScene.blastX = posX;
				GameScene.blastY = posY;
			} else if (type == 43) {
				new Explosion(posX, posY, (byte) 7);
			} else if (type == 44) {
				new Explosion(posX, posY, (byte) 9);
			} else if (type == 48) {
				new Explosion(posX, posY, (byte) 7);
			} else if (type == 51) {
				new Explosion(posX, posY, (byte) 12);
			} else {
				// In battle mode 0 most types get one explosion and a kind-4 effect; mode 1 gives
				// wider or special explosions and sets View.mode to 2.
				if (GameScene.battle.mode == 0) {
					if (type == 49) {
						new Explosion(posX, posY, (byte) 9);
					} else {
						new Explosion(posX, posY, (byte) 0);
						GameScene.effects.add(posX, posY, (byte) 4);
					}
				} else {
					if (type == 0) {
						new Explosion(posX, posY, (byte) 0);
						new Explosion(posX - 35, posY, (byte) 0);
						new Explosion(posX + 35, posY, (byte) 0);
					} else if (type == 10) {
						new Explosion(posX, posY, (byte) 7);
					} else if (type == 49) {
						// Three strikes start at y 0 at random x positions across the visible
						// screen and all end at the impact point.
						for (int i = 0; i < 3; i++) {
							WeaponEffects.strikes.addElement(new PathPoint(MathUtil.random(View.offsetX,
									TerrainMidlet.mainCanvas.screenWidth + View.offsetX), 0, posX, posY));
						}
						WeaponEffects.strikesPending = true;
						new Explosion(posX, posY, (byte) 0);
					} else if (type == 20 || type == 9) {
						new Explosion(posX, posY, (byte) 7);
					} else {
						new Explosion(posX, posY, (byte) 0);
						GameScene.effects.add(posX, posY, (byte) 4);
					}
					View.mode = 2;
				}
			}
			Sound.play(0);
		}

		// Type 15 is reported from update once its fade finishes, so it is skipped here.
		if (type != 15) {
			GameScene.battle.onProjectileDone(this, true, posX, posY, lastX, lastY, ownerIndex);
		}
		// A pending player sync is flushed once, after the impact has been applied.
		if (Player.needsSync) {
			PlayerManager.sync();
			Player.needsSync = false;
		}
	}

	/**
	 * Runs one tick in a fixed order: move to the current point, handle path end, emit effects,
	 * run type behaviours, pick the animation frame, then advance frameIndex or report leaving the
	 * play area. oldX/oldY hold the previous tick's position and give the heading and speed.
	 */
	public final void update() {
		int oldX = posX;
		int oldY = posY;

		posX = xs[frameIndex];
		posY = ys[frameIndex];

		// While both drift steps are non-zero, type 49 stops at its second-to-last point and
		// returns early each tick, so frameIndex no longer advances; after 10 such ticks
		// trailReady lets paint grow the trail, and paint ends the shot. With no drift it lands at
		// its last point.
		if (type == 49) {
			if (driftX != 0 && driftY != 0) {
				if (frameIndex == xs.length - 2) {
					startX = xs[frameIndex];
					startY = ys[frameIndex];

					if (startX < 0 || startX > Terrain.width) {
						destroy();
					}

					++trailTicks;
					if (trailTicks == 10) {
						trailTicks = 0;
						trailReady = true;
					}
					return;
				}
			} else if (frameIndex == xs.length - 1) {
				destroy();
				return;
			}
		}

		if (GameScene.displayMode != 2 && leavesTrail) {
			GameScene.effects.add(posX + MathUtil.random(-3, 3), posY + MathUtil.random(-3, 3), (byte) 19);
		}

		// frameIndex is raised to at least 1 so the rider can be placed one point behind the shot.
		if (type == 36) {
			if (frameIndex <= 0) {
				frameIndex = 1;
			}
			if (PlayerManager.current().ridingBullet) {
				PlayerManager.current().x = xs[frameIndex - 1];
				PlayerManager.current().y = ys[frameIndex - 1];
			}
		}

		// An index past the end is clamped to the last point; type 28 starts falling there instead
		// of landing.
		if (frameIndex > xs.length - 1) {
			frameIndex = xs.length - 1;

			if (type == 27) {
				new Explosion(posX, posY, (byte) 0);
			}

			resetFlags();
			posX = xs[frameIndex];
			posY = ys[frameIndex];

			if (type != 28) {
				destroy();
			}
			if (type == 28) {
				falling = true;
				animated = true;
			}
		}

		if (emitsSmoke) {
			emitTick((byte) 0);
		}
		if (emitsDust) {
			emitTick((byte) 1);
		}
		if (emitsSparks) {
			GameScene.effects.add(posX + MathUtil.random(-7, 7), posY + MathUtil.random(-7, 7), (byte) 21);
		}
		// Passing exactly through the marker point triggers an explosion and the burning overlay
		// in paint.
		if (posX == Player.markerX && posY == Player.markerY) {
			new Explosion(posX, posY, (byte) 0);
			burning = true;
		}

		// On reaching its next path point, type 48 shows an extra frame for three ticks. The local
		// direction shadows the field and does not change the sprite transform. Reaching the first
		// point in direction 0 sets pathOffset to 4, shows frame 0 + 3 + 4 = 7 for two ticks, and
		// frame 4 from the third.
		if (type == 48 && pathIndex < pathPoints.size()) {
			PathPoint point = pathPoints.elementAt(pathIndex);
			int targetX = point.x;
			int targetY = point.y;
			int direction = Geometry.direction(oldX, oldY, posX, posY);
			int offset = (direction == 0 || direction == 1) ? 3 : 1;

			if (posX == targetX && posY == targetY) {
				pathStartFrame = 0;
				pathEndFrame = offset;
				pathActive = true;
				++pathIndex;
				pathOffset += 4;
			}
		}

		if (pathActive) {
			animFrame = pathStartFrame + pathEndFrame + pathOffset;
			++pathFrameTicks;

			if (pathFrameTicks == 3) {
				pathFrameTicks = 0;
				pathActive = false;
				animFrame = pathOffset;
			}
		}

		// When the shot moves 10 px or more on either axis in one tick, an extra trail puff at the
		// midpoint fills the gap.
		if (leavesTrail) {
			if (Math.abs(posX - oldX) >= 10 || Math.abs(posY - oldY) >= 10) {
				GameScene.effects.add((posX + oldX) / 2 + MathUtil.random(-3, 3), (posY + oldY) / 2 + MathUtil.random(-3, 3),
						(byte) 19);
			}
		}

		if (followsTarget) {
			if (TerrainMidlet.mainCanvas.ticks % 10 == 0) {
				GameScene.effects.addParticle(posX, posY, MathUtil.randomOffset(4), MathUtil.random(-8, -5), (byte) 8);
			}
		}

		if (emitsSparks) {
			int randX = MathUtil.random(-7, 7);
			int randY = MathUtil.random(-7, 7);

			if (Math.abs(posX - oldX) >= 10 || Math.abs(posY - oldY) >= 10) {
				GameScene.effects.add(randX + (posX + oldX) / 2, randY + (posY + oldY) / 2, (byte) 21);
			}
		}

		// The action fires only on the exact tick where lifeTicks equals battle.force and only
		// while WeaponEffects.phase is above 1. Type 17 raises power by 3 and lands with deflected
		// set, so destroy adds the timed impact; type 19 splits.
		if (isTimed(type)) {
			++lifeTicks;

			if (WeaponEffects.phase > 1) {
				if (lifeTicks == GameScene.battle.force && type == 17) {
					deflected = true;
					GameScene.battle.power += 3;
					destroy();
				}
				if (lifeTicks == GameScene.battle.force && type == 19) {
					WeaponEffects.splitAt(posX, posY);
				}
			}
		}

		// Type 14 draws a single effect-7 pair, and type 40 draws the doubled pair.
		if (scatters) {
			if (type == 14) {
				animateWobble(0);
			}
			if (type == 40) {
				animateWobble(1);
			}
		}

		if (type == 25) {
			updateDigging();
		}

		if (type == 52) {
			if (Terrain.isSolid(posX, posY)) {
				GameScene.effects.addParticle(posX, posY, MathUtil.randomOffset(4), MathUtil.random(-8, -5), (byte) 2);
				new Explosion(posX, posY, (byte) 0);
				GameScene.terrain.dig(posX, posY, type);
			}
		}

		if (type == 28) {
			updateTimer();
		}

		if (type == 30) {
			updateFalling();
		}

		if (glows) {
			GameScene.effects.add(posX, posY, (byte) 1);
		}

		// The heading picks one of 16 frames, 22.5 degrees apart: 90 degrees gives frame 180 / 45
		// = 4. Type 44 folds frames above 7 back, so frame 10 becomes 5.
		if (spinning) {
			int angle = MathUtil.angle(posX - oldX, posY - oldY);
			animFrame = (angle << 1) / 45;
			rotation = angle;

			if (type == 44 && animFrame > 7) {
				animFrame = 15 - animFrame;
			}
		}

		if (homing) {
			updateDirection();
		}

		if (animated) {
			// Type 37 faces straight up or down and puffs exhaust behind itself on every other
			// canvas tick.
			if (type == 37) {
				angle = MathUtil.angle(posX - oldX, posY - oldY);
				if (angle == -90 || angle == 270) {
					direction = Sprite.TRANS_NONE;

					if (TerrainMidlet.mainCanvas.ticks % 2 == 0) {
						GameScene.effects.add(posX, posY + 15, (byte) 15);
					}
				}

				if (angle == 90) {
					direction = Sprite.TRANS_ROT180;

					if (TerrainMidlet.mainCanvas.ticks % 2 == 0) {
						GameScene.effects.add(posX, posY - 15, (byte) 15);
					}
				}
			}

			advanceFrame(false);
		} else if (reverseAnim) {
			advanceFrame(true);
		}

		if (type == 4 && GameScene.displayMode == 0) {
			GameScene.specialBulletActive = true;
		}

		if (type == 23 || type == 54) {
			GameScene.effects.add(posX - MathUtil.randomOffset(5), posY - MathUtil.randomOffset(5), (byte) 11);
			GameScene.effects.add(posX + MathUtil.randomOffset(5), posY + MathUtil.randomOffset(5), (byte) 11);
			GameScene.effects.add(posX + MathUtil.randomOffset(5), posY - MathUtil.randomOffset(5), (byte) 11);
		}

		// The first update finds blinks set by init and lands at once; fadeStep 5 and 8 land
		// again, so there are three impacts. At fadeStep 26 the shot is reported finished and the
		// tick ends.
		if (type == 15) {
			if (!visible) {
				++fadeStep;

				if (fadeStep == 26) {
					GameScene.battle.onProjectileDone(this, true, posX, posY, lastX, lastY, ownerIndex);
					return;
				}

				if (fadeStep == 5 || fadeStep == 8) {
					blinks = true;
				}
			}

			if (blinks) {
				blinks = false;
				destroy();
			}
		}

		// The obstacle test latches hitsWall, so it runs only until the first hit; type 0 passes
		// mode 1 to hitsObstacle.
		if (Terrain.obstaclesActive && !hitsWall) {
			boolean center = type == 0;

			if (Terrain.hitsObstacle(posX, posY, (byte) (center ? 1 : 0))) {
				hitsWall = true;
			}
		}

		// The horizontal margin is 500 px for type 19 and 64 px for the rest, with no upper y
		// limit; on a 1000-wide map a type 0 shot stays in play for x from -64 to 1064 and y up to
		// height + 100.
		int limit = type == 19 ? 500 : 64;

		if (posX >= -limit && posX <= limit + Terrain.width && posY <= Terrain.height + 100) {
			if (frameIndex < xs.length - 1) {
				++frameIndex;
			} else {
				// Reaching the last point normally lands the shot; type 26 first sets returning,
				// with power 4, unless WeaponEffects is in phase 1.
				if (type == 26) {
					if (WeaponEffects.phase != 1) {
						returning = true;
						GameScene.battle.power = 4;
					} else {
						GameScene.battle.power = 1;
					}
				}
				destroy();
			}
		} else {
			if (GameScene.specialBulletActive) {
				GameScene.specialBulletActive = false;
			}

			// Leaving the play area reports a miss (false) with the exit point as the last
			// position.
			lastX = posX;
			lastY = posY;

			resetFlags();
			GameScene.battle.onProjectileDone(this, false, posX, posY, lastX, lastY, ownerIndex);
		}
	}

	/**
	 * Removed shots and type 31 are never drawn.
	 */
	public final void paint(Graphics g) {
		if (removed || type == 31) {
			return;
		}

		// The burning overlay steps through five 32-pixel rows of noEffectImage, one per paint
		// call, so its speed follows the frame rate.
		if (burning) {
			++blinkPhase;

			if (blinkPhase == 5) {
				blinkPhase = 0;
			}

			g.drawRegion(noEffectImage, 0, blinkPhase * 32, 32, 32, Sprite.TRANS_NONE, posX, posY, Graphics.HCENTER | Graphics.VCENTER);
		}

		if (rotatedImage != null) {
			TerrainMidlet.mainCanvas.drawRotated(rotatedImage, rotation, g, posX, posY, true);
		} else if (sprite != null) {
			// Types 2 and 11 draw from a sheet row chosen by bulletId.
			if (type == 2 || type == 11) {
				if (type == 2) {
					sprite.paintRow(g, animFrame, posX, posY, Sprite.TRANS_NONE, Graphics.HCENTER | Graphics.VCENTER, bulletId, 2);
				} else if (type == 11) {
					sprite.paintRow(g, animFrame, posX, posY, Sprite.TRANS_NONE, Graphics.HCENTER | Graphics.VCENTER, bulletId, 4);
				}
			} else {
				sprite.paint(animFrame, posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, g);
			}
		} else if (spriteImage != null) {
			// Cuts a square cell as wide as the strip from row bulletId; for a 10-pixel-wide strip
			// and bulletId 3 the region is (0, 30, 10, 10).
			if ((type >= 0 && type <= 8) || type == 49) {
				g.drawRegion(spriteImage, 0, spriteImage.getWidth() * bulletId, spriteImage.getWidth(),
						spriteImage.getWidth(), Sprite.TRANS_NONE, posX, posY, Graphics.HCENTER | Graphics.VCENTER);
			} else {
				g.drawImage(spriteImage, posX, posY, Graphics.HCENTER | Graphics.VCENTER);
			}
		} else if (!visible) {
			int startX = posX - 10;
			if (fadeStep < 15) {
				g.setColor(16771821);
				g.fillRect(startX, -500, 20, posY + 20 + 500);
				g.setColor(16756407);
				g.fillRect(startX + 2, -500, 16, posY + 20 + 500);
				g.setColor(16737907);
				g.fillRect(startX + 5, -500, 10, posY + 20 + 500);
				g.setColor(15745615);
				g.fillRect(startX + 8, -500, 4, posY + 20 + 500);
			}
			if (fadeStep >= 15 && fadeStep < 17) {
				g.setColor(16771821);
				g.fillRect(startX + 3, -500, 14, posY + 20 + 500);
				g.setColor(16737907);
				g.fillRect(startX + 5, -500, 10, posY + 20 + 500);
				g.setColor(15745615);
				g.fillRect(startX + 8, -500, 4, posY + 20 + 500);
			}
			if (fadeStep >= 17 && fadeStep < 20) {
				g.setColor(16771821);
				g.fillRect(startX + 6, -500, 8, posY + 20 + 500);
				g.setColor(15745615);
				g.fillRect(startX + 8, -500, 4, posY + 20 + 500);
			}
			if (fadeStep >= 20 && fadeStep < 23) {
				g.setColor(16771821);
				g.fillRect(startX + 8, -500, 4, posY + 20 + 500);
			}
		}

		// The trail grows in paint, not update. The first segment grows from the launch point by
		// the drift steps until it rises above the highest point, where it is snapped to end
		// exactly there. The second grows from the highest point, x by driftX and y by minus
		// driftY, until it reaches the final y, and then the shot lands at the last path point.
		// The camera follows the growing tip.
		if (type == 49 && trailReady) {
			// Battle mode 1 uses a fixed colour; other modes use the colour sampled in init.
			int color = GameScene.battle.mode != 1 ? trailColor : 718162;
			int i;
			if (!trailDone) {
				trailDx += driftX;
				trailDy += driftY;

				GameScene.camera.focus(xs[0] + trailDx, ys[0] + trailDy);
				if (ys[0] + trailDy < startY) {
					trailDy = startY - ys[0];
					trailDx = startX - xs[0];
					trailDone = true;
				}
			} else {

				trailMoveX += driftX;
				trailMoveY += driftY;

				GameScene.camera.focus(startX + trailMoveX, startY - trailMoveY);
				if (startY - trailMoveY >= ys[ys.length - 1]) {
					posX = xs[xs.length - 1];
					posY = ys[ys.length - 1];
					destroy();
				}
			}

			if (GameScene.displayMode != 2) {
				for (i = 0; i < trailWidth; i++) {
					if (i < trailWidth / 2 + trailWidth / 4 && i > trailWidth / 2 - trailWidth / 4) {
						g.setColor(16777215);
					} else {
						g.setColor(color);
					}
					g.drawLine(xs[0] - trailWidth / 2 + i, ys[0],
							xs[0] - trailWidth / 2 + i + trailDx, ys[0] + trailDy);
				}

				for (i = 0; i < trailWidth; i++) {
					if (i < trailWidth / 2 + trailWidth / 4 && i > trailWidth / 2 - trailWidth / 4) {
						g.setColor(16777215);
					} else {
						g.setColor(color);
					}
					g.drawLine(startX - trailWidth / 2 + i, startY,
							startX - trailWidth / 2 + i + trailMoveX, startY - trailMoveY);
				}
			} else {
				// Display mode 2 draws each segment as a single line in the trail colour.
				g.setColor(color);
				g.drawLine(xs[0], ys[0], xs[0] + trailDx, ys[0] + trailDy);
				g.setColor(color);
				g.drawLine(startX, startY, startX + trailMoveX, startY - trailMoveY);
			}
		}
	}
}
