/*
 * Turns the queued touch and key events into control state once per frame, then turns the player
 * by the configured orientation sensors and hands off to the interaction processor. perform()
 * refreshes uiScale and then drains gameEngine.inputEventReceiver.pointerEvents through
 * interpretMotionEvents. That method hit-tests each touch-down against a layout built from
 * viewWidth, viewHeight and uiScale, and records which pointer id owns each control so later move
 * and release events reach the same control. Events with an id of -1 or below are keys: the
 * negated id is matched against key bindings stored in the configuration under a "keybinding_"
 * prefix.
 */
package com.dalvenia.blockworld.game.datastructures.userinteraction;

import android.view.KeyEvent;

import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.rendering.datastructures.RenderManager;
import com.dalvenia.blockworld.synchronizer.datastructures.PointerEvent;
import Jama.Matrix;
import com.dalvenia.blockworld.utils.Logs;
import com.dalvenia.blockworld.utils.Vector2d;
import com.dalvenia.blockworld.utils.Vector3d;

public class UserControlManager {
	/**
	 * Shrinks the UI linearly on views narrower than 800 px and never enlarges it, e.g. width 400
	 * gives 0.5 and width 1920 gives 1.
	 */
	public static float getUiScale(float width)
	{
		return Math.min(width / 800.0f, 1);
	}
	
	/**
	 * Layout reference size, used by all hit-testing math; these values apply until the view's
	 * real size is assigned.
	 */
	public float viewWidth = 800.0f;
	public float viewHeight = 480.0f;
	
	/**
	 * Id of the pointer or key event that owns the movement stick, or null when it is free; key
	 * presses store their negative event id here.
	 */
	public Integer moveControllerPointer = null;
	/**
	 * Stick offset from its centre, y pointing up; touches are clamped to a radius of 100*uiScale,
	 * while keys set a fixed 100 that is not scaled.
	 */
	public float moveControllerX = 0;
	public float moveControllerY = 0;
	public Integer viewControllerPointer = null;
	public float viewControllerX = 0;
	public float viewControllerY = 0;
	/**
	 * Stays false from touch-down until the first move event of the view pointer, which both fixes
	 * the drag reference point and rules the release out as a tap.
	 */
	public boolean viewControllerInit = false;
	/**
	 * Grows by the squared slide step on each move in absolute viewing mode and is reset only by
	 * clearAllPointerIds.
	 */
	public float viewControllerAcceleration = 0;
	public float viewControllerDownX = 0;
	public float viewControllerDownY = 0;
	/**
	 * nanoTime of the view pointer's touch-down, used for the 200 ms tap test on release.
	 */
	long viewControlerTouchTimestamp = 0;
	/**
	 * One of the HARDWAREKEYDIRECTION_* values while a view key is held, otherwise null.
	 */
	public Integer viewByHardwareKeyDirection = null;
	public Integer jumpButtonPointer = null;
	/**
	 * True after pressing the jump button in ghost mode and false after pressing the sink zone
	 * beside it.
	 */
	public boolean ghostmodeFlyUp = false;
	public Integer actionButtonPointer = null;
	public Integer menuButtonPointer = null;
	public Integer undoButtonPointer = null;
	public Integer ghostmodeButtonPointer = null;
	/**
	 * While true, the next touch-down anywhere is consumed by the size menu, which then closes.
	 */
	public boolean showSizeMenu = false;
	
	public float uiScale = 1.0f;
	
	/**
	 * Kept within 0.2 to 4 by the zoom drag; also scales sensor sensitivity and the field of view
	 * used for touch picking.
	 */
	public float activeZoom = 1.0f;
	
	public Integer zoomButtonPointer = null;
	/**
	 * Start point of the zoom drag and the zoom value at that moment; the drag changes zoom
	 * relative to these.
	 */
	Vector2d zoomButtonDown = null;
	Float zoomValueWhenDown = null;
	
	Float orientationSensorLastYaw = null;
	Float orientationSensorLastPitch = null;
	
	final GameEngine gameEngine;
	UserInteractionProcessor userInteractionProcessor;
	public final UserSensorController userSensorController;

	/**
	 * Selector codes for the control_sensor_yaw and control_sensor_pitch settings, passed on to
	 * getSensorValue; both defaults below equal SENSOR_NONE.
	 */
	public static final int SENSOR_NONE = 0;
	public static final int SENSOR_GRAVITY_0 = 1;
	public static final int SENSOR_GRAVITY_0_INV = 2;
	public static final int SENSOR_GRAVITY_1 = 3;
	public static final int SENSOR_GRAVITY_1_INV = 4;
	public static final int SENSOR_GRAVITY_2 = 5;
	public static final int SENSOR_GRAVITY_2_INV = 6;
	public static final int SENSOR_GYRO_0 = 7;
	public static final int SENSOR_GYRO_0_INV = 8;
	public static final int SENSOR_GYRO_1 = 9;
	public static final int SENSOR_GYRO_1_INV = 10;
	public static final int SENSOR_GYRO_2 = 11;
	public static final int SENSOR_GYRO_2_INV = 12;

	public static final int DEFAULT_SENSOR_YAW = 0;
	public static final int DEFAULT_SENSOR_PITCH = 0;
	
	//Level, mit der verschiedene Breiten freigeschaltet werden. key: Breiten-setting- value: Level
	static final int[] levelLimits = {0, 5, 10, 15};
	
	/**
	 * Layout fields, recomputed on every touch-down from the current view size and uiScale.
	 */
	float border;
	float moveAreaSize;
	
	float buttonSize;
	float jumpButtonX;
	float jumpButtonY;
	float actionButtonX;
	float actionButtonY;
	
	float topRightButtonHeight;
	float menuButtonSize;
	float menuButtonX;
	float undoButtonSize;
	float undoButtonX;
	float ghostmodeButtonSize;
	float ghostmodeButtonX;
	
	float sizeButtonSize;
	float sizeButtonX;
	
	public static final int HARDWAREKEYDIRECTION_UP = 1;
	public static final int HARDWAREKEYDIRECTION_DOWN = 2;
	public static final int HARDWAREKEYDIRECTION_LEFT = 3;
	public static final int HARDWAREKEYDIRECTION_RIGHT = 4;
	/**
	 * Scratch values for the stick computation and the key bindings, refreshed for each event
	 * instead of being allocated.
	 */
	float moveX;
	float moveY;
	float dist;
	int eventKeyCode;
	int menuKey;
	int actionKey;
	int jumpKey;
	int undoKey;
	int moveForwardKey;
	int moveBackwardKey;
	int moveLeftKey;
	int moveRightKey;
	int viewUpKey;
	int viewDownKey;
	int viewLeftKey;
	int viewRightKey;

	public UserControlManager(GameEngine pEngine)
	{
		gameEngine = pEngine;
		userInteractionProcessor = new UserInteractionProcessor(gameEngine);
		userSensorController = new UserSensorController(gameEngine);
	}
	
	/**
	 * Bearbeitet die Nutzereingaben und führt diese aus.
	 */
	public void perform()
	{
		// Recomputed each frame so that the layout follows changes to viewWidth.
		uiScale = UserControlManager.getUiScale(viewWidth);
		interpretMotionEvents();
		
		applySensorValues();
		
		userInteractionProcessor.process();
	}
	
	public void resetSensorCache()
	{
		userSensorController.clearCache();
	}

	float sensitivityYaw;
	float sensitivityPitch;
	/**
	 * Zooming in lowers sensitivity through min(1/zoom, 2): zoom 4 gives 0.25, and zoom 0.2 would
	 * give 5 but is capped at 2. Yaw subtracts the sensor value and is taken modulo 360, so it
	 * keeps its sign within -360 to 360; pitch adds the value and is clamped to ±89.
	 */
	void applySensorValues()
	{
		sensitivityYaw = Math.min(1f/gameEngine.userControlManager.activeZoom, 2f) * gameEngine.configurationManager.getFloat("control_sensorsensitivity_yaw", 1f);
		sensitivityPitch = Math.min(1f/gameEngine.userControlManager.activeZoom, 2) * gameEngine.configurationManager.getFloat("control_sensorsensitivity_pitch", 1f);
		gameEngine.player.yaw = (gameEngine.player.yaw - sensitivityYaw * userSensorController.getSensorValue(0, gameEngine.configurationManager.getInteger("control_sensor_yaw", DEFAULT_SENSOR_YAW))) % 360.0f;
		gameEngine.player.pitch = gameEngine.player.pitch + sensitivityPitch * userSensorController.getSensorValue(1, gameEngine.configurationManager.getInteger("control_sensor_pitch", DEFAULT_SENSOR_PITCH));
		
		if(gameEngine.player.pitch < -89f)
			gameEngine.player.pitch = -89f;
		if(gameEngine.player.pitch > 89f)
			gameEngine.player.pitch = 89f;
	}

	/**
	 * Interpretiert die von der UI abgespeicherten Eingaben.
	 * Gibt diese an die entsprechenen Strukturen weiter.
	 * TODO: Divide&Conquer - Methode zu lang
	 */
	void interpretMotionEvents()
	{
		//Aktionen: 1 = losgelassen, 2 = gedrückt, 3 = bewegt
		for(PointerEvent current : gameEngine.inputEventReceiver.pointerEvents)
		{
			// Ids of 0 and above are touch pointers; the rest are key events carrying the negated
			// keycode.
			if(current.id > -1)
			{
				//Pointer runtergedrückt
				if(current.action == 2)
				{	
					// The border widens on views wider than 800 px: at 1500 px and uiScale 1 it is
					// max(30, 100) = 100, giving a move area of 400. At 400 px and uiScale 0.5 it
					// is 30*0.5 = 15.
					border = uiScale * Math.max(30, (viewWidth - 800)/7);
					moveAreaSize = border*2 + 200*uiScale;
					
					buttonSize = 100.0f*uiScale;
					jumpButtonX = viewWidth - border - 200.0f*uiScale;
					jumpButtonY = viewHeight - border - 100.0f*uiScale;
					actionButtonX = viewWidth - border - 100.0f*uiScale;
					actionButtonY = viewHeight - 1.5f*border - 50.0f*uiScale - 100.0f*uiScale;
					
					topRightButtonHeight = 80.0f*uiScale;
					menuButtonSize = 66.0f*uiScale;
					menuButtonX = viewWidth - menuButtonSize;
					undoButtonSize = 64.0f*uiScale;
					undoButtonX = viewWidth - 200.0f*uiScale;
					ghostmodeButtonSize = 64.0f*uiScale;
					ghostmodeButtonX = viewWidth - 268.0f*uiScale;

					sizeButtonSize = 68.0f*uiScale;
					sizeButtonX = viewWidth - 130.0f*uiScale;
					// An open size menu takes this touch whatever it hits, so no control behind it
					// fires.
					if(showSizeMenu)
					{
						float smLeft = viewWidth - 300.0f*uiScale;
						float smTop = 79.0f*uiScale;
						// Rows are 75*uiScale tall and start at 79*uiScale, e.g. y = 200 at
						// uiScale 1 gives floor(121/75) = 1. The range check comes before the
						// levelLimits lookup, so a negative or large row never indexes the array.
						int selectedPrecision = (int) Math.floor((current.y - smTop) / (75.0f * uiScale));
						if(current.x >= smLeft && current.x < smLeft + 250.0f*uiScale &&
								selectedPrecision >= 0 && selectedPrecision <= 3 &&
								gameEngine.player.level >= levelLimits[selectedPrecision])
							gameEngine.inventoryManager.selectedPrecision = selectedPrecision;
						showSizeMenu = false;
					}
					//Inventar berührt?
					else if(current.x < 68.0f*uiScale && current.y < gameEngine.inventoryManager.selectionHistory.size()*68 * uiScale)
					{
						// Clamped to 0 so that a y slightly above the top cannot give a negative
						// index.
						int index = Math.max(0, (int) Math.floor(current.y / (68.0f*uiScale)));
						Logs.v("tester", index + "");
						if(gameEngine.inventoryManager.selectionHistory.size() > index)
						{
							// Maps the history entry to a position in the inventory list by itemId
							// and selects the first match; nothing is selected when there is no
							// match.
							int itemId = gameEngine.inventoryManager.selectionHistory.get(index).itemId;
							for(int i = 0; i < gameEngine.inventoryManager.list.size(); i++)
							{
								if(gameEngine.inventoryManager.list.get(i).itemId == itemId)
								{
									gameEngine.inventoryManager.selectItem(i);
									break;
								}
							}
						}
					}
					//Bewegungssteuerung?
					else if(moveControllerPointer == null && current.x < moveAreaSize && current.y > viewHeight - moveAreaSize)
					{
						moveControllerPointer = current.id;
						current.action = 3;
						gameEngine.vibrationManager.touch();
					}
					//Sprungbutton?
					else if(current.x > jumpButtonX && current.x < jumpButtonX + buttonSize && current.y > jumpButtonY && current.y < jumpButtonY + buttonSize)
					{
						jumpButtonPointer = current.id;
						
						if(gameEngine.ghostMode)
							ghostmodeFlyUp = true;
					}
					//Sinken bei Ghostmode?
					else if(gameEngine.ghostMode && current.x > jumpButtonX-90.0f*uiScale && current.x < jumpButtonX + buttonSize-90.0f*uiScale && current.y > jumpButtonY && current.y < jumpButtonY + buttonSize)
					{
						jumpButtonPointer = current.id;
						ghostmodeFlyUp = false;
					}
					//Aktionsbutton?
					else if(current.x > actionButtonX && current.x < actionButtonX + buttonSize && current.y > actionButtonY && current.y < actionButtonY + buttonSize)
					{
						actionButtonPointer = current.id;
						userInteractionProcessor.startAction();
					}
					//Menü?
					else if(current.x > menuButtonX && current.y < topRightButtonHeight)
						menuButtonPointer = current.id;
					//Größenbutton?
					else if(!showSizeMenu && current.x >= sizeButtonX && current.x < sizeButtonX + sizeButtonSize && current.y < topRightButtonHeight)
						showSizeMenu = true;
					//Undo?
					else if(gameEngine.gameMode == GameEngine.GAMEMODE_BUILDER && current.x >= undoButtonX && current.x < undoButtonX + undoButtonSize && current.y < topRightButtonHeight)
						undoButtonPointer = current.id;
					//Ghostmode?
					else if(gameEngine.gameMode == GameEngine.GAMEMODE_BUILDER && current.x >= ghostmodeButtonX && current.x < ghostmodeButtonX + ghostmodeButtonSize && current.y < topRightButtonHeight)
						ghostmodeButtonPointer = current.id;
					//Zoom?
					else if(current.y > viewHeight - 64.0f*uiScale && current.x > viewWidth*0.5f - 64.0f*uiScale && current.x < viewWidth*0.5f + 64.0f*uiScale)
					{
						zoomButtonPointer = current.id;
						zoomValueWhenDown = activeZoom;
						zoomButtonDown = new Vector2d(current.x, current.y);
					}
					//sonst ins Sichtfeld (nie mehr als einer!
					else if(viewControllerPointer == null)
					{
						//Strahl durch den Berührungspunkt berechnen
						float aspect = viewWidth / viewHeight;
						float fieldOfView = (float) Math.toRadians(RenderManager.getFieldOfView(activeZoom));
						float nearHeight = (float) (Math.tan(fieldOfView * 0.5) * 0.1f);
						int window_y = (int) (viewHeight - current.y - viewHeight / 2.0f);
						double norm_y = window_y / (viewHeight/2.0);
						int window_x = (int) (current.x - viewWidth / 2.0f);
						double norm_x = window_x / (viewWidth/2.0);
						float y = (float) (nearHeight * norm_y);
						float x = (float) (nearHeight * aspect * norm_x);
						Vector3d rayVector = new Vector3d(x, y, -0.1);
						rayVector.normalize();
						
						//Model-View Matrix importieren
						double[] modelViewMatrix = new double[16];
						boolean modelViewMatrixAvailable;
						// Copies the matrix while holding the synchronizer's lock, so the math
						// below uses one consistent snapshot; with no matrix, picking is skipped
						// but the pointer is still claimed.
						synchronized(gameEngine.renderDataSynchronizer)
						{
							modelViewMatrixAvailable = gameEngine.renderDataSynchronizer.modelViewMatrix != null;
							
							if(modelViewMatrixAvailable)
								for(int i = 0; i < 16; i++)
									modelViewMatrix[i] = gameEngine.renderDataSynchronizer.modelViewMatrix[i];
						}
						
						if(modelViewMatrixAvailable)
						{
							//Strahl rotieren
							Matrix modelView = new Matrix(modelViewMatrix, 4);

							// A row vector with w = 0, so the matrix's translation does not affect
							// the direction.
							Matrix rayVecMatrix = new Matrix(1, 4, 0f);
							rayVecMatrix.set(0, 0, rayVector.x);
							rayVecMatrix.set(0, 1, rayVector.y);
							rayVecMatrix.set(0, 2, rayVector.z);

							Matrix resultMatrix = null;
							
							try
							{
								// Multiplying the row vector by the inverse of the transpose
								// equals applying the inverse model-view to the direction, taking
								// it from eye space into world space. Jama throws a
								// RuntimeException for a singular matrix, which leaves
								// resultMatrix null and skips picking.
								resultMatrix = rayVecMatrix.times(modelView.transpose().inverse());
							}
							catch(RuntimeException oops)
							{
							}

							if(resultMatrix != null)
							{
								rayVector.resetTo(resultMatrix.get(0, 0), resultMatrix.get(0, 1), resultMatrix.get(0, 2));
								rayVector.normalize();

								//Auswahl mit dem rotierten Strahl berechnen
								gameEngine.player.calculateSelectedObject(rayVector.x, rayVector.y, rayVector.z);
							}
						}

						viewControllerPointer = current.id;
						viewControlerTouchTimestamp = System.nanoTime();
						viewControllerInit = false;
					}
				}

				//Pointer bewegt
				if(current.action == 3)
				{
					if(moveControllerPointer != null && moveControllerPointer == current.id)
					{
						border = uiScale * Math.max(30, (viewWidth - 800)/7);
						// Puts the origin at the stick centre, (border + 100*uiScale) from the
						// left and bottom edges, with y flipped so up is positive. With border 30
						// and uiScale 1, a touch 180 px from the left and 130 px above the bottom
						// gives (50, 0).
						moveX = current.x - (border+100.0f*uiScale); //Nullpunkt auf Mitte der Bewegungssteuerung
						moveY = viewHeight - current.y - (border+100.0f*uiScale);
						dist = (float) Math.sqrt(moveX*moveX + moveY*moveY);
						// Offsets beyond the radius are scaled back onto it, e.g. (300, 400) has
						// length 500 and becomes (60, 80).
						if(dist > 100.0f*uiScale)
						{
							moveX = (moveX/dist) * (100.0f*uiScale);
							moveY = (moveY/dist) * (100.0f*uiScale);
						}
						
						moveControllerX = moveX;
						moveControllerY = moveY;
					}
					
					if(viewControllerPointer != null && viewControllerPointer == current.id)
					{
						if(!viewControllerInit)
						{
							viewControllerDownX = current.x;
							viewControllerDownY = current.y;
							viewControllerInit = true;
						}
						
						// Analog-stick mode holds the offset from the first move point, divided by
						// 55, for as long as the finger stays there.
						if(gameEngine.configurationManager.getInteger("control_view_mode", UserInteractionProcessor.DEFAULT_VIEWING_MODE) == UserInteractionProcessor.VIEWING_MODE_ANALOGSTICK)
						{
							//direkt
							viewControllerX = (current.x - viewControllerDownX) / 55.0f;
							viewControllerY = (current.y - viewControllerDownY) / 55.0f;
						}
						else if(gameEngine.configurationManager.getInteger("control_view_mode", UserInteractionProcessor.DEFAULT_VIEWING_MODE) == UserInteractionProcessor.VIEWING_MODE_ABSOLUTE)
						{
							//Slide
							viewControllerX += (current.x - viewControllerDownX) / 55.0f;
							viewControllerY += (current.y - viewControllerDownY) / 55.0f;
							
							viewControllerAcceleration += Math.pow(viewControllerX, 2) + Math.pow(viewControllerY, 2);
							viewControllerDownX = current.x;
							viewControllerDownY = current.y;
						}
					}
					
					if(zoomButtonPointer != null && zoomButtonPointer == current.id)
					{
						// Dragging left raises zoom: 100 px left at uiScale 1 adds 0.8 to the
						// value at press.
						float difference = (((float)zoomButtonDown.x - current.x) * uiScale) * 0.008f;
						activeZoom = Math.min(Math.max(0.2f, zoomValueWhenDown + difference), 4f);
					}
				}
				
				//Pointer hochgenommen
				if(current.action == 1)
				{
					if(moveControllerPointer != null && moveControllerPointer == current.id)
					{
						moveControllerPointer = null;
						moveControllerX = 0;
						moveControllerY = 0;
					}
					
					if(viewControllerPointer != null && viewControllerPointer == current.id)
					{
						// A tap is a release with no move event since the touch-down, within 200
						// ms; it runs one complete action of start, a single update and cancel.
						if(!viewControllerInit && System.nanoTime() - viewControlerTouchTimestamp < 200000000)//200 ms
						{
							userInteractionProcessor.startAction();
							if(userInteractionProcessor.currentActionController != null)
								userInteractionProcessor.currentActionController.updateAction();
							userInteractionProcessor.cancelAction();
						}	
						viewControllerPointer = null;
						viewControllerX = 0;
						viewControllerY = 0;
					}
					
					if(jumpButtonPointer != null && jumpButtonPointer == current.id)
					{
						jumpButtonPointer = null;
					}
					
					if(actionButtonPointer != null && actionButtonPointer == current.id)
					{
						userInteractionProcessor.cancelAction();
						actionButtonPointer = null;
					}
					
					// Geometry is recomputed from the current view size, and the menu toggles only
					// if the finger is released still inside the button. The move, view, jump and
					// action pointers are cleared first so no control stays held behind the menu.
					if(menuButtonPointer != null && menuButtonPointer == current.id)
					{
						menuButtonSize = 66.0f*uiScale;
						menuButtonX = viewWidth - menuButtonSize;
						topRightButtonHeight = 80.0f*uiScale;
						if(current.x > menuButtonX && current.y < topRightButtonHeight)
						{
							moveControllerPointer = null;
							moveControllerX = 0;
							moveControllerY = 0;
							viewControllerPointer = null;
							jumpButtonPointer = null;
							actionButtonPointer = null;
							
							gameEngine.menuManager.toggle();
							gameEngine.vibrationManager.touch();
						}
						menuButtonPointer = null;
					}
					
					// Undo fires on release inside the button and only when the undo manager
					// reports that something can be undone.
					if(undoButtonPointer != null && undoButtonPointer == current.id)
					{
						undoButtonSize = 64.0f*uiScale;
						undoButtonX = viewWidth - 200.0f*uiScale;
						topRightButtonHeight = 80.0f*uiScale;
						if(current.x >= undoButtonX && current.x < undoButtonX + undoButtonSize && current.y < topRightButtonHeight)
						{
							if(gameEngine.undoManager.canUndo())
							{
								gameEngine.undoManager.undo();
								gameEngine.vibrationManager.touch();	
							}
						}
						undoButtonPointer = null;
					}
					
					// Ghost mode toggles only on release inside the button, as with the menu
					// button.
					if(ghostmodeButtonPointer != null && ghostmodeButtonPointer == current.id)
					{
						ghostmodeButtonSize = 64.0f*uiScale;
						ghostmodeButtonX = viewWidth - 268.0f*uiScale;
						topRightButtonHeight = 80.0f*uiScale;
						if(current.x >= ghostmodeButtonX && current.x < ghostmodeButtonX + ghostmodeButtonSize && current.y < topRightButtonHeight)
						{
							gameEngine.ghostMode = !gameEngine.ghostMode;
							gameEngine.vibrationManager.touch();
						}
						ghostmodeButtonPointer = null;
					}
					
					if(zoomButtonPointer != null && zoomButtonPointer == current.id)
					{
						zoomButtonPointer = null;
					}
				}
			}
			else
			{
				// Bindings are read from the configuration on every key event, so rebinding takes
				// effect at once.
				menuKey = getKeycode("menu");
				actionKey = getKeycode("action");
				jumpKey = getKeycode("jump");
				undoKey = getKeycode("undo");
				
				moveForwardKey = getKeycode("move_forward");
				moveBackwardKey = getKeycode("move_backward");
				moveLeftKey = getKeycode("move_left");
				moveRightKey = getKeycode("move_right");
				
				viewUpKey = getKeycode("view_up");
				viewDownKey = getKeycode("view_down");
				viewLeftKey = getKeycode("view_left");
				viewRightKey = getKeycode("view_right");
				
				// Key events store the keycode negated in the id.
				eventKeyCode = current.id * -1;
				
				// A direction key pushes the stick fully in one direction. Releasing any of these
				// keys zeroes the stick and frees it, even if another direction key is still held.
				if(eventKeyCode == moveForwardKey && current.action == 2)
				{
					moveControllerPointer = current.id;
					moveControllerX = 0;
					moveControllerY = 100.0f;
				}
				else if(eventKeyCode == moveForwardKey && current.action == 1)
				{
					moveControllerPointer = null;
					moveControllerX = 0;
					moveControllerY = 0;
				}
				if(eventKeyCode == moveBackwardKey && current.action == 2)
				{
					moveControllerPointer = current.id;
					moveControllerX = 0;
					moveControllerY = -100.0f;
				}
				else if(eventKeyCode == moveBackwardKey && current.action == 1)
				{
					moveControllerPointer = null;
					moveControllerX = 0;
					moveControllerY = 0;
				}
				if(eventKeyCode == moveLeftKey && current.action == 2)
				{
					moveControllerPointer = current.id;
					moveControllerX = -100.0f;
					moveControllerY = 0;
				}
				else if(eventKeyCode == moveLeftKey && current.action == 1)
				{
					moveControllerPointer = null;
					moveControllerX = 0;
					moveControllerY = 0;
				}
				if(eventKeyCode == moveRightKey && current.action == 2)
				{
					moveControllerPointer = current.id;
					moveControllerX = 100.0f;
					moveControllerY = 0;
				}
				else if(eventKeyCode == moveRightKey && current.action == 1)
				{
					moveControllerPointer = null;
					moveControllerX = 0;
					moveControllerY = 0;
				}
				
				// View keys claim the view pointer with the key event's id and set a direction
				// instead of stick offsets.
				if(eventKeyCode == viewUpKey && current.action == 2)
				{
					viewControllerPointer = current.id;
					viewByHardwareKeyDirection = HARDWAREKEYDIRECTION_UP;
				}
				else if(eventKeyCode == viewUpKey && current.action == 1)
				{
					viewControllerPointer = null;
					viewByHardwareKeyDirection = null;
				}
				if(eventKeyCode == viewDownKey && current.action == 2)
				{
					viewControllerPointer = current.id;
					viewByHardwareKeyDirection = HARDWAREKEYDIRECTION_DOWN;
				}
				else if(eventKeyCode == viewDownKey && current.action == 1)
				{
					viewControllerPointer = null;
					viewByHardwareKeyDirection = null;
				}
				if(eventKeyCode == viewLeftKey && current.action == 2)
				{
					viewControllerPointer = current.id;
					viewByHardwareKeyDirection = HARDWAREKEYDIRECTION_LEFT;
				}
				else if(eventKeyCode == viewLeftKey && current.action == 1)
				{
					viewControllerPointer = null;
					viewByHardwareKeyDirection = null;
				}
				if(eventKeyCode == viewRightKey && current.action == 2)
				{
					viewControllerPointer = current.id;
					viewByHardwareKeyDirection = HARDWAREKEYDIRECTION_RIGHT;
				}
				else if(eventKeyCode == viewRightKey && current.action == 1)
				{
					viewControllerPointer = null;
					viewByHardwareKeyDirection = null;
				}

				// The action starts only when no action pointer is held, so repeated key-down
				// events do not restart it.
				if(eventKeyCode == actionKey && current.action == 2 && actionButtonPointer == null)
				{
					actionButtonPointer = current.id;
					userInteractionProcessor.startAction();
				}
				if(eventKeyCode == actionKey && current.action == 1)
				{
					userInteractionProcessor.cancelAction();
					actionButtonPointer = null;
				}

				if(eventKeyCode == jumpKey)
				{
					if(current.action == 2 && jumpButtonPointer == null)
						jumpButtonPointer = current.id;
					if(current.action == 1)
						jumpButtonPointer = null;
				}
				
				// Undo and menu act on key release; undo needs builder mode.
				if(eventKeyCode == undoKey && current.action == 1 && gameEngine.gameMode == GameEngine.GAMEMODE_BUILDER)
					if(gameEngine.undoManager.canUndo())
						gameEngine.undoManager.undo();
				
				if(eventKeyCode == menuKey && current.action == 1)
					gameEngine.menuManager.toggle();
			}
		}
		// Cleared after the loop, so each queued event is handled exactly once.
		gameEngine.inputEventReceiver.pointerEvents.clear();
	}

	/**
	 * Releases every control and zeroes stick and view values; activeZoom, the zoom pointer,
	 * showSizeMenu and ghostmodeFlyUp are left as they are.
	 */
	public void clearAllPointerIds() {
		moveControllerPointer = null;
		moveControllerX = 0;
		moveControllerY = 0;
		viewControllerPointer = null;
		viewControllerX = 0;
		viewControllerY = 0;
		viewControllerInit = false;
		viewControllerAcceleration = 0;
		viewControllerDownX = 0;
		viewControllerDownY = 0;
		viewByHardwareKeyDirection = null;
		jumpButtonPointer = null;
		actionButtonPointer = null;
		menuButtonPointer = null;
		undoButtonPointer = null;
		ghostmodeButtonPointer = null;
	}

	/**
	 * @param keyId Name des Keycodes
	 * @return abgespeicherter Keycode, Default wenn nichts hinterlegt ist
	 */
	public int getKeycode(String keyId)
	{
		// Only the menu key and the four move keys have platform defaults; any other name falls
		// back to 1 when no binding is stored.
		int defaultcode = 1;
		if(keyId.equals("menu"))
			defaultcode = KeyEvent.KEYCODE_MENU;
		else if(keyId.equals("move_forward"))
			defaultcode = KeyEvent.KEYCODE_DPAD_UP;
		else if(keyId.equals("move_backward"))
			defaultcode = KeyEvent.KEYCODE_DPAD_DOWN;
		else if(keyId.equals("move_left"))
			defaultcode = KeyEvent.KEYCODE_DPAD_LEFT;
		else if(keyId.equals("move_right"))
			defaultcode = KeyEvent.KEYCODE_DPAD_RIGHT;
		
		return gameEngine.configurationManager.getInteger("keybinding_" + keyId, defaultcode);
	}
	
	/**
	 * Speichert den Keycode für die angegebene Taste.
	 * @param keyId Name des Keycodes
	 * @param keyCode zu speichernder Keycode
	 */
	public void setKeycode(String keyId, int keyCode)
	{
		// Stored under the same "keybinding_" key that getKeycode reads, so the next key event
		// uses it.
		gameEngine.configurationManager.setInteger("keybinding_" + keyId, keyCode);
	}
}
