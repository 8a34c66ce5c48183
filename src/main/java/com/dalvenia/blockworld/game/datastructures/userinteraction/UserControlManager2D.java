/*
 * Turns the queued pointer and key events into control state for the 2D game mode on each frame.
 * perform() first computes uiScale and then interprets the events. It then applies sensor values
 * and finally runs the 2D interaction processor, which reads the pointer and stick fields written
 * here. Touch events carry an id of 0 or more, and key events carry the negated key code. A
 * touch-down claims at most one control by hit-testing regions built from the view size and
 * uiScale. A later move updates the control that touch owns, and an up releases it. The event list
 * is cleared at the end, so each queued event is handled once.
 */
package com.dalvenia.blockworld.game.datastructures.userinteraction;

import com.dalvenia.blockworld.game.GameEngine;
import com.dalvenia.blockworld.synchronizer.datastructures.PointerEvent;
import com.dalvenia.blockworld.utils.Logs;
import com.dalvenia.blockworld.utils.Vector2d;

public class UserControlManager2D extends UserControlManager {
	final GameEngine gameEngine;
	
	public UserControlManager2D(final GameEngine gameEngine) {
		super(gameEngine);
		this.gameEngine = gameEngine;
		// Replaces the inherited processor with the 2D one, so the call at the end of perform()
		// runs the 2D movement rules.
		userInteractionProcessor = new UserInteractionProcessor2D(gameEngine);
		// Restores the zoom saved when the zoom drag was last released, with 1 as the default.
		activeZoom = gameEngine.configurationManager.getFloat("activezoom", 1f);
	}

	/**
	 * Modifies data structures associated with controller data (touch screen and hardware keys)
	 */
	@Override
	public void perform() {
		// Recomputed before events are read because every hit region below is scaled by it.
		uiScale = getUiScale(viewWidth);
		
		interpretMotionEvents();
		
		//Apply automatic values
		applySensorValues();
		
		// Runs after event interpretation so that pointers claimed or released in this frame take
		// effect at once.
		userInteractionProcessor.process();
	}
	
	@Override
	void interpretMotionEvents() {
		for (PointerEvent event: gameEngine.inputEventReceiver.pointerEvents) {
			
			//Touch
			if (event.id > -1) { //Touch Initalization or End
				
				// The layout is recomputed on every touch-down so it follows the current view
				// size. For example, viewWidth 1500 at uiScale 1 gives border max(30, 700/7) = 100
				// and moveAreaSize 400. A width of 1000 gives 200/7 ≈ 28.6, so border becomes 30.
				if (event.action == 2) { //ACTION_DOWN
					//Calculate Key areas
					border = uiScale * Math.max(30f,(viewWidth-800f)/7f);
					
					moveAreaSize = 2*border + 200*uiScale;
					
					buttonSize = 100*uiScale;
					
					// The jump button sits at the bottom right. With viewWidth 1500, border 100
					// and uiScale 1, its left edge is at x = 1200.
					jumpButtonX = viewWidth - border - 200*uiScale;
					jumpButtonY = viewHeight - border - 100*uiScale;
					
					actionButtonX = viewWidth - border - 100*uiScale;
					// The action button lies right of the jump button and raised above it by half
					// a border plus 150 scaled units.
					actionButtonY = viewHeight - 1.5f*border - 50*uiScale - 100*uiScale;
					
					topRightButtonHeight = 80*uiScale;
					
					menuButtonSize = 66*uiScale;
					menuButtonX = viewWidth - menuButtonSize;
					
					undoButtonSize = 64*uiScale;
					undoButtonX = viewWidth - 200*uiScale;
					
					sizeButtonSize = 68*uiScale;
					sizeButtonX = viewWidth - 130*uiScale;
					
					// While the size menu is open, a touch only picks a row or closes the menu,
					// and no other control can be claimed.
					if (showSizeMenu) {
						/* Now select size */
						final float smHeaderHeight = 79;
						final float smButtonHeight = 75;
						final float smButtonWidth = 250;
						
						final float smLeft = viewWidth - 300*uiScale;
						
						// Gives the row under the touch below a fixed 79-unit header. For example,
						// y = 250 at uiScale 1 gives floor(171/75) = 2, and a touch inside the
						// header gives a negative row.
						final int selectedPrecision = (int)Math.floor((event.y - smHeaderHeight) / (smButtonHeight * uiScale));
						
						// Index 0 keeps Java's default of 0, so row 0 needs no level, while rows 1
						// to 3 need levels 5, 10 and 15.
						int[] levelLimits = new int[4];
						levelLimits[1] = 5;
						levelLimits[2] = 10;
						levelLimits[3] = 15;
						
						// The range test comes before levelLimits is indexed, so a row outside
						// 0..3 is rejected before it can overrun the array.
						if (
								event.x >= smLeft && event.x < smLeft + smButtonWidth * uiScale &&
								selectedPrecision >= 0 && selectedPrecision <= 3 &&
								gameEngine.player.level >= levelLimits[selectedPrecision]
								) {
							gameEngine.inventoryManager.selectedPrecision = selectedPrecision;
						}
						
						// The menu closes after any touch, whether or not a row was accepted.
						showSizeMenu = false;
						
					} //Select item from selection history
					else if (event.x < 68 * uiScale && event.y < gameEngine.inventoryManager.selectionHistory.size() * 68 * uiScale) {
						// The history column is 68*uiScale wide with one 68*uiScale row per entry.
						// For example, y = 150 at uiScale 1 picks entry 2.
						final int index = Math.max(0, (int)Math.floor(event.y / (68 * uiScale)));
						Logs.v("tester", "" + index);
						if (gameEngine.inventoryManager.selectionHistory.size() > index) {
							final int itemId = gameEngine.inventoryManager.selectionHistory.get(index).itemId;
							
							// Maps the history entry back to its inventory position by itemId; if
							// no inventory entry matches, the selection does not change.
							for (int i = 0; i < gameEngine.inventoryManager.list.size(); i++) {
								if (gameEngine.inventoryManager.list.get(i).itemId == itemId) {
									gameEngine.inventoryManager.selectItem(i);
									break;
								}
							}
						}
					} else if (moveControllerPointer == null && (event.x < moveAreaSize && event.y > viewHeight - 0.8 * moveAreaSize)) {
						// The walk area is only claimed when no touch holds it yet. It spans the
						// bottom-left square up to 0.8*moveAreaSize above the bottom edge.
						moveControllerPointer = event.id;//Touch down to the "walk" area
						// Rewriting the action lets the move block below handle this same event,
						// so the stick position is set on the first frame.
						event.action = 3; //... now count as motion event
						gameEngine.vibrationManager.touch();
					} else if (event.x > jumpButtonX && event.x < jumpButtonX + buttonSize && event.y > jumpButtonY && event.y < jumpButtonY + buttonSize) {
						jumpButtonPointer = event.id;//touchdown to "jump" button
					} else if (event.x > actionButtonX && event.x < actionButtonX + buttonSize && event.y > actionButtonY && event.y < actionButtonY + buttonSize) {
						actionButtonPointer = event.id;//touchdown to "action" button
						// The action starts on touch-down, is updated each frame while held, and
						// is cancelled on release.
						userInteractionProcessor.startAction();
					} else if (event.x > menuButtonX && event.y < topRightButtonHeight) {
						// Only claims the menu button here; the menu toggles on release if the
						// touch is still over it.
						menuButtonPointer = event.id;//touchdown to "menu" button
					} else if (!showSizeMenu && event.x >= sizeButtonX && event.x < sizeButtonX + sizeButtonSize && event.y < topRightButtonHeight) {
						//Show Size Selection
						showSizeMenu = true;
					} else if (gameEngine.gameMode == GameEngine.GAMEMODE_BUILDER && (event.x >= undoButtonX && event.x < undoButtonX + undoButtonSize && event.y < topRightButtonHeight)) {
						//Undo Pressed
						undoButtonPointer = event.id;
						
					} else if (event.y > viewHeight - 64*uiScale && event.x > viewWidth*0.5f - 64 * uiScale && event.x < viewWidth*0.5f + 64 * uiScale) {
						//Zoom Button Down
						zoomButtonPointer = event.id;
						// Stores the zoom and the touch position at press time, so a drag changes
						// the zoom relative to where it began.
						zoomValueWhenDown = activeZoom;
						zoomButtonDown = new Vector2d(event.x, event.y);
						//Ignore clicks in this area.
					} else if (viewControllerPointer == null){//Touch down to general screen area
						viewControllerPointer = event.id;
						// Timestamp read on release to tell a short tap from a hold.
						viewControlerTouchTimestamp = System.nanoTime();//Preparation for short tap recognition.
						event.action = 3; //... now count as motion event
					}
				}
				
				/* Handle Move Events */
				if (event.action == 3) { //ACTION_MOVE
					
					/* Analog Stick motion control */
					if (moveControllerPointer != null && moveControllerPointer == event.id) {
						// The stick centre is (border + 100*uiScale) from the left and bottom
						// edges. moveY is measured upward, so dragging up gives positive values.
						border = uiScale * Math.max(30f,(viewWidth-800f)/7f);
						
						moveX = (event.x - (border + 100*uiScale));
						moveY = (viewHeight - event.y  - (border + 100*uiScale));
						dist = (float)Math.sqrt(moveX * moveX + moveY * moveY);
						//Normalize To button size
						if (dist > 100*uiScale) {
							// Limits the stick to a radius of 100*uiScale while keeping its
							// direction. For example, an offset (300, 400) at uiScale 1 has dist
							// 500 and becomes (60, 80).
							moveX = moveX / dist * (100*uiScale);
							moveY = moveY / dist * (100*uiScale);
						}
						
						moveControllerX = moveX;
						moveControllerY = moveY;
					} else if (viewControllerPointer != null && viewControllerPointer == event.id) {
						// The look direction points from the screen centre to the touch, with y
						// flipped so that up is positive. lookAtZ is held at 0.
						final Vector2d lookAtVector = new Vector2d(
								event.x - viewWidth*0.5f, -(event.y - viewHeight*0.5f));
						lookAtVector.normalize();
						gameEngine.player.lookAtX = lookAtVector.x;
						gameEngine.player.lookAtY = lookAtVector.y;
						gameEngine.player.lookAtZ = 0;
						
					} else if (zoomButtonPointer != null && zoomButtonPointer == event.id) {
						// Dragging left raises the zoom by 0.008 per pixel times uiScale. For
						// example, 100 px at uiScale 1 adds 0.8, and the result is clamped to
						// 0.1..5.
						final float difference = ((float)zoomButtonDown.x - event.x) * uiScale * 0.008f;
						activeZoom = Math.min(Math.max(0.1f, zoomValueWhenDown + difference), 5f);
					}

				}
				
				/* Handle End Events */
				if (event.action == 1) { // ACTION_UP
					if (moveControllerPointer != null && moveControllerPointer == event.id) {//ACTION UP on Walk Controller
						moveControllerPointer = null;
						// The stick is zeroed along with the pointer, so a stale offset is not
						// reused by the next touch.
						moveControllerX = 0;moveControllerY=0;
					} else if (viewControllerPointer != null && viewControllerPointer == event.id) {
						// 200000000 ns is 200 ms. A shorter touch runs one full action cycle of
						// start, one update and cancel.
						if (System.nanoTime() - viewControlerTouchTimestamp < 200000000L) {
							//Short tap triggers a single action
							userInteractionProcessor.startAction();

							if (userInteractionProcessor.currentActionController != null) {
								userInteractionProcessor.currentActionController
								.updateAction();
							}
							userInteractionProcessor.cancelAction();
						}
						viewControllerPointer = null;
					} else if (jumpButtonPointer != null && jumpButtonPointer == event.id) {
						jumpButtonPointer = null;
					} else if (actionButtonPointer != null && actionButtonPointer == event.id) {
						userInteractionProcessor.cancelAction();
						actionButtonPointer = null;
					} else if (menuButtonPointer != null && menuButtonPointer == event.id) {
						// The geometry is recomputed so the release can be tested against the
						// button. Lifting outside the button aborts without toggling.
						menuButtonSize = 66*uiScale;
						menuButtonX = viewWidth - menuButtonSize;
						topRightButtonHeight = 80*uiScale;
						if (event.x > menuButtonX && event.y < topRightButtonHeight) {
							//Menu Button
							moveControllerPointer = null;
							moveControllerX = 0;moveControllerY=0;
							// Clears the held controls before the menu opens, so no walk, jump or
							// action stays active behind it.
							viewControllerPointer = null;
							jumpButtonPointer = null;
							actionButtonPointer = null;
							gameEngine.menuManager.toggle();
							gameEngine.vibrationManager.touch();
						}
						menuButtonPointer = null;
					} else if (undoButtonPointer != null && undoButtonPointer == event.id) {
						undoButtonSize = 64*uiScale;
						undoButtonX = viewWidth - 200*uiScale;
						topRightButtonHeight = 80*uiScale;
						// Undo also needs the release to land on the button, and it runs only when
						// the undo manager reports that an undo is possible.
						if ((event.x >= undoButtonX && event.x < undoButtonX + undoButtonSize && event.y < topRightButtonHeight)) {
							//Undo Pressed
							if (gameEngine.undoManager.canUndo()) {
								gameEngine.undoManager.undo();
								gameEngine.vibrationManager.touch();
							}
						}
						undoButtonPointer = null;
					} else if (zoomButtonPointer != null && zoomButtonPointer == event.id) {
						//Save active zoom
						gameEngine.configurationManager.setFloat("activezoom", activeZoom);
						// The zoom was already persisted on the line above, so here only the
						// pointer is released.
						zoomButtonPointer = null;
					}
				}
			} else { //keyevents
				
				// Bindings are read again on every key event, so a changed binding applies at
				// once.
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
				// Key events store the negated key code as their id.
				eventKeyCode = event.id*-1;

				if (eventKeyCode == moveForwardKey && event.action == 2) {
					//Press Key
					moveControllerPointer = event.id;
					// Direction keys write unscaled stick values of ±100, which the processor
					// divides by uiScale. Releasing any direction key zeroes the stick, even if
					// another direction key is still down.
					moveControllerX = 0;moveControllerY=100;				
				} else if (eventKeyCode == moveForwardKey && event.action == 1) {
					//Release Key
					moveControllerPointer = null;
					moveControllerX = 0;moveControllerY=0;
				}
				
				if (eventKeyCode == moveBackwardKey && event.action == 2) {
					//Press Key
					moveControllerPointer = event.id;
					moveControllerX = 0;moveControllerY=-100;				
				} else if (eventKeyCode == moveBackwardKey && event.action == 1) {
					//Release Key
					moveControllerPointer = null;
					moveControllerX = 0;moveControllerY=0;
				}
				
				if (eventKeyCode == moveLeftKey && event.action == 2) {
					//Press Key
					moveControllerPointer = event.id;
					moveControllerX = -100;moveControllerY=0;				
				} else if (eventKeyCode == moveLeftKey && event.action == 1) {
					//Release Key
					moveControllerPointer = null;
					moveControllerX = 0;moveControllerY=0;
				}
				
				if (eventKeyCode == moveRightKey && event.action == 2) {
					//Press Key
					moveControllerPointer = event.id;
					moveControllerX = 100;moveControllerY=0;				
				} else if (eventKeyCode == moveRightKey && event.action == 1) {
					//Release Key
					moveControllerPointer = null;
					moveControllerX = 0;moveControllerY=0;
				}
				
				if (eventKeyCode == viewUpKey && event.action == 2) {
					//Press Key
					viewControllerPointer = event.id;
					// Only one view direction is stored at a time, so the most recent press wins,
					// and any view-key release clears it.
					viewByHardwareKeyDirection = HARDWAREKEYDIRECTION_UP; //up
				} else if (eventKeyCode == viewUpKey && event.action == 1) {
					//Release Key
					viewControllerPointer = null;
					viewByHardwareKeyDirection = null;
				}
				if (eventKeyCode == viewDownKey && event.action == 2) {
					//Press Key
					viewControllerPointer = event.id;
					viewByHardwareKeyDirection = HARDWAREKEYDIRECTION_DOWN; //down
				} else if (eventKeyCode == viewDownKey && event.action == 1) {
					//Release Key
					viewControllerPointer = null;
					viewByHardwareKeyDirection = null;
				}
				if (eventKeyCode == viewLeftKey && event.action == 2) {
					
					//Press Key
					viewControllerPointer = event.id;
					viewByHardwareKeyDirection = HARDWAREKEYDIRECTION_LEFT; //left
				} else if (eventKeyCode == viewLeftKey && event.action == 1) {
					//Release Key
					viewControllerPointer = null;
					viewByHardwareKeyDirection = null;
				}
				if (eventKeyCode == viewRightKey && event.action == 2) {
					//Press Key
					viewControllerPointer = event.id;
					viewByHardwareKeyDirection = HARDWAREKEYDIRECTION_RIGHT; //right
				} else if (eventKeyCode == viewRightKey && event.action == 1) {
					//Release Key
					viewControllerPointer = null;
					viewByHardwareKeyDirection = null;
				}
				
				// The null check keeps repeated key-down events from restarting an action that is
				// already held.
				if (eventKeyCode == actionKey && event.action == 2 && actionButtonPointer == null) {
					actionButtonPointer = event.id;//touchdown to "action" button
					userInteractionProcessor.startAction();
				}
				if (eventKeyCode == actionKey && event.action == 1) {
					userInteractionProcessor.cancelAction();
					actionButtonPointer = null;
				}
				if (eventKeyCode == jumpKey && event.action == 2 && jumpButtonPointer == null) {
					jumpButtonPointer = event.id;//touchdown to "jump" button
				}
				if (eventKeyCode == jumpKey && event.action == 1) {
					jumpButtonPointer = null;
				}
				// Undo fires on key release, and only in builder mode.
				if (eventKeyCode == undoKey && event.action == 1 && gameEngine.gameMode == GameEngine.GAMEMODE_BUILDER && gameEngine.undoManager.canUndo()) {
					gameEngine.undoManager.undo();
				}
				if (eventKeyCode == menuKey && event.action == 1) {
					gameEngine.menuManager.toggle();
				}
			}
		}
		// Clearing after the loop ensures that no event is interpreted twice on a later frame.
		gameEngine.inputEventReceiver.pointerEvents.clear();
	}


}
