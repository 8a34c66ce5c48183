/*
 * Draws every frame of the app as a GLSurfaceView renderer on the GL thread. onSurfaceCreated sets
 * the fixed GL state and preloads menu textures. onDrawFrame first pulls data through
 * gameDataReceiver and spends its first three frames on a loading text and item icons. It then
 * draws either the 3D world with its HUD or the menu through proxied requests. Every 30 frames it
 * posts the frame rate and free memory to the activity's UI thread. The managers below receive
 * this renderer and share glReference, the current GL handle.
 */
package com.dalvenia.blockworld.rendering;

import android.opengl.GLSurfaceView;

import com.dalvenia.blockworld.Main;
import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.entities.BlockManager;
import com.dalvenia.blockworld.entities.GenericItem;
import com.dalvenia.blockworld.entities.ItemManager;
import com.dalvenia.blockworld.game.datastructures.userinteraction.UserControlManager;
import com.dalvenia.blockworld.menu.ProxiedRenderRequestInterpretor;
import com.dalvenia.blockworld.rendering.datastructures.EnvironmentRenderer;
import com.dalvenia.blockworld.rendering.datastructures.GameDataReceiver;
import com.dalvenia.blockworld.rendering.datastructures.HudDrawer;
import com.dalvenia.blockworld.rendering.datastructures.ImageRenderer;
import com.dalvenia.blockworld.rendering.datastructures.MeshManager;
import com.dalvenia.blockworld.rendering.datastructures.MobRenderer;
import com.dalvenia.blockworld.rendering.datastructures.RenderManager;
import com.dalvenia.blockworld.rendering.datastructures.ScreenshotManager;
import com.dalvenia.blockworld.rendering.datastructures.TextureManager;
import com.dalvenia.blockworld.rendering.datastructures.geometry.CubeMesh;
import com.dalvenia.blockworld.rendering.datastructures.textrendering.PaintFactory;
import com.dalvenia.blockworld.rendering.datastructures.textrendering.TextRenderer;
import com.dalvenia.blockworld.synchronizer.RenderDataSynchronizer;
import com.dalvenia.blockworld.utils.FpsCalculator;
import com.dalvenia.blockworld.utils.Logs;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class OpenGLRenderer implements GLSurfaceView.Renderer {
	public final Main activity;
	public final RenderDataSynchronizer renderDataSynchronizer;
	
	/**
	 * Reassigned in every callback, so it always holds the handle of the call in progress.
	 */
	public GL11 glReference;
	public final MeshManager meshManager = new MeshManager(this);
	public final TextureManager textureManager = new TextureManager(this);
	public final BlockManager blockManager = new BlockManager();
	public final ItemManager itemManager = new ItemManager();
	public final RenderManager renderManager = new RenderManager(this);
	public final MobRenderer mobRenderer = new MobRenderer(this);
	public final ImageRenderer imageRenderer = new ImageRenderer(this);
	public final TextRenderer textRenderer = new TextRenderer(this);
	public final GameDataReceiver gameDataReceiver = new GameDataReceiver(this);
	public final HudDrawer hudDrawer = new HudDrawer(this);
	public final EnvironmentRenderer environmentRenderer = new EnvironmentRenderer(this);
	public final ProxiedRenderRequestInterpretor proxiedRenderRequestInterpretor = new ProxiedRenderRequestInterpretor(this);
	public final ScreenshotManager screenshotManager = new ScreenshotManager(this);
	
	public final FpsCalculator fpsCalculator = new FpsCalculator();
	/**
	 * Starts at 30 and is first updated after 30 frames.
	 */
	public int currentFps = 30;
	
	public OpenGLRenderer(Main activity,RenderDataSynchronizer renderDataSynchronizer) {
		this.activity = activity;
		this.renderDataSynchronizer = renderDataSynchronizer;
	}
	
	int textFieldUpdateCounter = 0;
	long lastComplainedAboutFps = System.nanoTime()-580000000000L;
	
	/**
	 * Used until onSurfaceChanged reports the real size in pixels.
	 */
	public float currentWidth = 800, currentHeight = 480;
	
	@Override
	public void onSurfaceCreated(GL10 gl11, EGLConfig config) {
		this.glReference = (GL11) gl11;
        
		Logs.v("bwe", "[G] RenderThread started");

        this.glReference.glClearColor(0.0309f,0.427f, 0.639f, 1f);
        this.glReference.glShadeModel(GL10.GL_FLAT);
        this.glReference.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        this.glReference.glHint(GL10.GL_POLYGON_SMOOTH_HINT, GL10.GL_FASTEST);
        this.glReference.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_FASTEST);
        this.glReference.glClearDepthf(1.0f);
        // With GL_LEQUAL, a fragment at the same depth as the stored one also passes.
        this.glReference.glEnable(GL10.GL_DEPTH_TEST);
        this.glReference.glDepthFunc(GL10.GL_LEQUAL);
        
        this.glReference.glDisable(GL10.GL_DITHER);
        this.glReference.glEnable(GL10.GL_TEXTURE_2D);

        // Standard alpha blending factors, in effect whenever blending is switched on.
        this.glReference.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // Loads the menu textures while the newly created GL context is current.
        this.textureManager.getTexture(R.drawable.menu_background,true,false,false,false);
        this.textureManager.getTexture(R.drawable.menu_backbutton,true,false,false,false);
        this.textureManager.getTexture(R.drawable.menu_cell_crafting,true,false,false,false);
        this.textureManager.getTexture(R.drawable.menu_cell_options,true,false,false,false);
        this.textureManager.getTexture(R.drawable.menu_cell_quest,true,false,false,false);
	}

	@Override
	public void onSurfaceChanged(GL10 gl11, int width, int height) {
		this.glReference = (GL11) gl11;
		
		this.currentWidth = width;
		this.currentHeight = height;
	}
	
	/**
	 * Counts the loading frames. It stops at 3, after which the block below is skipped.
	 */
	int texturesBuffered = 0;

	@Override
	public void onDrawFrame(GL10 gl11) {
		this.glReference = (GL11) gl11;
		
		this.gameDataReceiver.receiveData();
		
		// The counter goes 0→1, 1→2 and 2→3 on the first three frames. Frame 1 only shows the
		// text. Frames 2 and 3 also load icons and then go on to the normal drawing below.
		if(this.texturesBuffered<3) {
			this.texturesBuffered++;

			this.renderManager.clearScreen();
			this.renderManager.enterBlendingMode();
			this.renderManager.enterHudMode();
			float uiScale = UserControlManager.getUiScale(this.currentWidth);
			textRenderer.drawText("Loading Textures...",currentWidth*0.5f,currentHeight*0.5f,PaintFactory.getPaint(32*uiScale, 255, 255, 255, 255, true),1f,2,true);
			this.renderManager.leaveBlendingMode();
			
			// the first frame only shows the loading text
			if(this.texturesBuffered==1) return;
			
			for(GenericItem item:this.itemManager.itemMap.values()) {
				// An icon is requested only while more than 1 MiB (1048576 bytes) of heap is free;
				// icons skipped here are not retried in this method.
				if(Runtime.getRuntime().freeMemory()>1024*1024) this.textureManager.getTexture(item.icon, true, false, false, false);
			}
		}
		
		// A null menuInformation means game mode; otherwise only the menu is drawn.
		if(this.gameDataReceiver.menuInformation==null) {
			this.meshManager.receiveGeometry();

			// Without rendering options, the clear and the 3D pass are skipped, but wireframes and
			// the HUD are still drawn.
			if(this.gameDataReceiver.gameData.renderingOptions!=null) {
				this.renderManager.clearScreen();
				this.renderManager.enterPerspectiveMode();
				this.renderManager.applyModelView();
	
				this.environmentRenderer.renderEnvironment();
				
				// The mesh and mob draws must stay between CubeMesh.begin and end.
				CubeMesh.begin(this.glReference);
				
				this.meshManager.drawMeshes();
				this.mobRenderer.drawMobs();
				
				CubeMesh.end(this.glReference);
			}
			
			// The order is 3D geometry first, then blended wireframes, then the HUD in 2D, so the
			// HUD is drawn over the world.
			this.renderManager.enterBlendingMode();

			this.renderManager.renderWireframeObjects();

			this.renderManager.enterHudMode();

			this.hudDrawer.drawHud();
			

			// turn off blending again
			this.renderManager.leaveBlendingMode();
			
			
			
			// Runs after every part of the frame has been drawn.
			this.screenshotManager.perform();
			
			
			
			this.meshManager.postProcessing();
		} else {
			this.renderManager.clearScreen();
			this.renderManager.enterBlendingMode();
			this.renderManager.enterHudMode();
			
			this.proxiedRenderRequestInterpretor.renderProxiedRequests();
			
			this.renderManager.leaveBlendingMode();
		}
		
		
		
		// Counts frames up to 30, where the HUD text is refreshed and the counter is reset.
		this.textFieldUpdateCounter++;

		this.fpsCalculator.addFrame();
		if(this.textFieldUpdateCounter==30) {
			this.textFieldUpdateCounter = 0;
			final int fps = this.fpsCalculator.fps;
			this.currentFps = fps;
			long memory = Runtime.getRuntime().freeMemory();
			// Empty in menus; otherwise free memory is shown in whole KB, e.g. 5242880 bytes gives
			// 5120 KB.
			final String hudTextString = (this.gameDataReceiver.menuInformation!=null)?"":"0.24-beta\n"+((int)(memory/1024f))+" KB\nFPS:"+fps;
			// The text view may only be changed on the UI thread, and this code runs on the GL
			// thread, so the final locals are posted there.
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.hudText.setText(hudTextString);
				}
			});
		}
	}
}
