/*
 * Runs the game's activity. onCreate shows the intro menu from the app assets in a
 * JavaScript-enabled WebView, and its IntroWebViewClient later calls initializeGameEngine. That
 * call swaps the content for an OpenGL view, an optional ad banner and a HUD text view. It then
 * starts GameThread, GeoExtractorThread and IoThread, which share the four synchronizer objects
 * created with the activity. Key and trackball input is queued as PointerEvent entries under the
 * lock of eventDataSynchronizer. On pause with forceQuit set, it sets saveBeforeClose, waits for
 * that flag to turn false, then kills the process.
 */
package com.dalvenia.blockworld;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenia.blockworld.game.GameThread;
import com.dalvenia.blockworld.game.datastructures.LicenceManager;
import com.dalvenia.blockworld.game.datastructures.userinteraction.UserControlManager;
import com.dalvenia.blockworld.geoextractor.GeoExtractorThread;
import com.dalvenia.blockworld.io.IoThread;
import com.dalvenia.blockworld.rendering.OpenGLRenderer;
import com.dalvenia.blockworld.synchronizer.EventDataSynchronizer;
import com.dalvenia.blockworld.synchronizer.GeoExtractorDataSynchronizer;
import com.dalvenia.blockworld.synchronizer.IoDataSynchronizer;
import com.dalvenia.blockworld.synchronizer.RenderDataSynchronizer;
import com.dalvenia.blockworld.synchronizer.SensorController;
import com.dalvenia.blockworld.synchronizer.TouchController;
import com.dalvenia.blockworld.synchronizer.datastructures.PointerEvent;
import com.dalvenia.blockworld.utils.Logs;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class Main extends Activity {
	/**
	 * Self-reference used where code needs the activity as a context, such as the toasts.
	 */
	final Main activity = this;

	/**
	 * Hand-off objects between the UI thread and the worker threads. This class reads or writes
	 * fields only of eventDataSynchronizer, and always inside a synchronized block on it.
	 */
	final RenderDataSynchronizer renderDataSynchronizer = new RenderDataSynchronizer();
	final EventDataSynchronizer eventDataSynchronizer = new EventDataSynchronizer();
	final IoDataSynchronizer ioDataSynchronizer = new IoDataSynchronizer();
	final GeoExtractorDataSynchronizer geoExtractorDataSynchronizer = new GeoExtractorDataSynchronizer();

	/**
	 * glView stays null until initializeGameEngine runs, and the input handlers use that to ignore
	 * input during the menu; webView is set to null at the end of the same method.
	 */
	public GLSurfaceView glView;
	public WebView webView;
	public AdView adView;
	public TextView hudText;

	/**
	 * forceQuit decides whether onPause ends the process; appActive is true from onResume until
	 * the end of onPause.
	 */
	public boolean forceQuit = false;
	public boolean appActive = false;

	SensorManager sensorManager;
	Sensor accelerometerSensor;
	Sensor gyroscopeSensor;
	Sensor orientationSensor;
	/**
	 * One listener serves both the gyroscope and the orientation sensor.
	 */
	SensorController sensorController;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logs.v("bwg", "BlockWorld onCreate Event");
		Logs.v("bwe","---------------------------------------------------------------------------------------------");
		Logs.v("bwe","---------------------------------------------------------------------------------------------");
		Logs.v("bwe","---------------------------------------------------------------------------------------------");
		

		try {
			// requestWindowFeature must come before setContentView, so the window is set up first;
			// a failure only shows a toast and startup goes on.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} catch (Exception e) {
			Toast.makeText(activity, "Error requesting fullscreen: " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}

		try {
			// getDefaultSensor gives null when a device lacks the sensor, and startSensors skips
			// any null sensor.
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			gyroscopeSensor = sensorManager
					.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
			orientationSensor = sensorManager
					.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			sensorController = new SensorController(this, eventDataSynchronizer);
		} catch (Exception e) {
			Toast.makeText(activity, "Error on init sensors: " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}

		try {
			webView = new WebView(this);

			webView.setWebViewClient(new IntroWebViewClient(this));
			// JavaScript is required because the client answers the menu page through javascript:
			// URLs.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setAllowFileAccess(true);
			webView.setVerticalScrollBarEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setKeepScreenOn(true);
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

			this.setContentView(webView);
			webView.loadUrl("file:///android_asset/index.html");
		} catch (Exception e) {
			Toast.makeText(activity, "Error starting webview: " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	public void initializeGameEngine() {
		// #####################################
		// create renderer and input control
		// #####################################

		glView = new GLSurfaceView(this);
		// The synchronizers passed here also go to the threads started below; through them the
		// renderer, input and game logic exchange data.
		glView.setRenderer(new OpenGLRenderer(this, renderDataSynchronizer));
		glView.setOnTouchListener(new TouchController(this, eventDataSynchronizer));
		// Touch and key events each get their own TouchController, and both write into
		// eventDataSynchronizer.
		glView.setOnKeyListener(new TouchController(this, eventDataSynchronizer));
		glView.setKeepScreenOn(true);
		// With RENDERMODE_WHEN_DIRTY, a frame is drawn only when requestRender is called.
		glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		activity.setContentView(glView);

		// #####################################
		// create user interface for ads and hud
		// #####################################
		int width = getWindowManager().getDefaultDisplay().getWidth();
		float uiScale = UserControlManager.getUiScale(width);

		// ads for non-full versions
		if (!(LicenceManager.isFullVersion())) {
			adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
			addContentView(adView, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			adView.setGravity(Gravity.LEFT | Gravity.TOP);
			if (width >= 800) {
				adView.setPadding((int) (uiScale * 80), 0, 0, 0);
			} else {
				adView.setPadding(1500, 1500, 0, 0);
			}

			AdRequest adRequest = new AdRequest();
			adView.loadAd(adRequest);
		}

		hudText = new TextView(this);
		hudText.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		// Translucent white text (alpha 100 of 255) sits in the bottom-right corner and starts
		// empty.
		hudText.setTextColor(Color.argb(100, 255, 255, 255));
		hudText.setPadding(0, 0, 5, 22);
		hudText.setTextSize(10);
		hudText.setText("");
		addContentView(hudText, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

		// Each worker thread gets a name, so the three can be told apart; GameThread and IoThread
		// both get null as their last argument.
		Thread gameEngineThread = new Thread(
				new GameThread(this, renderDataSynchronizer, eventDataSynchronizer, ioDataSynchronizer, geoExtractorDataSynchronizer, null));
		gameEngineThread.setName("BW_GAMEENGINE");
		gameEngineThread.start();

		Thread geoExtractorThread = new Thread(new GeoExtractorThread(this,
				geoExtractorDataSynchronizer, renderDataSynchronizer));
		geoExtractorThread.setName("BW_GEOEXTRACTOR");
		geoExtractorThread.start();

		Thread ioThread = new Thread(new IoThread(this, ioDataSynchronizer, null));
		ioThread.setName("BW_IO");
		ioThread.start();

		// Dropping the reference tells IntroWebViewClient that the game has started, since it only
		// requests the intro while webView is non-null.
		webView.clearCache(true);
		webView.destroyDrawingCache();
		webView = null;
		
		

	}
	
	
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (glView != null) {
			synchronized (eventDataSynchronizer) {
				// A trackball press or release becomes a PointerEvent with id -99999 and code 2 or
				// 1, the same down and up codes used for keys, with fixed coordinates of -999.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					eventDataSynchronizer.pointerEvents.add(new PointerEvent(
							-99999, 2, -999f, -999f));
				
		        } else if (event.getAction() == KeyEvent.ACTION_UP) {
		        	eventDataSynchronizer.pointerEvents.add(new PointerEvent(
							-99999, 1, -999f, -999f));
		        }
		        return true;
			}
		}
		return true;
	}
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (glView != null) {
			synchronized (eventDataSynchronizer) {
				// The key code is negated to form the id, so key code 4 gives -4, and code 2 marks
				// a press. Every key is consumed, even during the menu, when glView is null and
				// nothing is queued.
				eventDataSynchronizer.pointerEvents.add(new PointerEvent(
						-keyCode, 2, -999, -999));
			}
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (glView != null) {
			synchronized (eventDataSynchronizer) {
				// Code 1 marks the release that pairs with the press queued by onKeyDown.
				eventDataSynchronizer.pointerEvents.add(new PointerEvent(
						-keyCode, 1, -999, -999));
			}
		}
		return true;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		appActive = true;

		Logs.v("bwg", "BlockWorld onResume Event");
		// Sensors are registered on each resume and unregistered on each pause, so they report
		// only while the activity is in front.
		startSensors();
	}

	public void startSensors() {
		try {
			// Each sensor is registered only if the device has it, and both use game-rate
			// delivery.
			if (sensorController != null && gyroscopeSensor != null) {
				sensorManager.registerListener(sensorController, gyroscopeSensor,
						SensorManager.SENSOR_DELAY_GAME);
			}
			if (sensorController != null && orientationSensor != null) {
				sensorManager.registerListener(sensorController, orientationSensor,
						SensorManager.SENSOR_DELAY_GAME);
			}
		} catch (Exception e) {
			Toast.makeText(activity, "Error starting sensors: " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	public void stopSensors() {
		try {
			if (sensorController != null && (gyroscopeSensor != null
					|| orientationSensor != null)) {
				// Unregistering with just the listener removes it from every sensor it was
				// registered for.
				sensorManager.unregisterListener(sensorController);
			}
		} catch (Exception e) {
			Toast.makeText(activity, "Error stopping sensors: " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onPause() {
		stopSensors();

		// While the game runs and forceQuit is set, saveBeforeClose asks for a save. The loop then
		// checks it under the lock every 100 ms until it is false, and kills the process. This
		// wait runs on the main thread.
		if (glView != null && forceQuit) {
			synchronized (eventDataSynchronizer) {
				eventDataSynchronizer.saveBeforeClose = true;
			}
			while (true) {
				Logs.v("bwg", "BlockWorld waits for shutdown");

				synchronized (eventDataSynchronizer) {
					if (!eventDataSynchronizer.saveBeforeClose) {
						Logs.v("bwg", "BlockWorld waits now shuts down");

						exit();
						break;
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		}
		appActive = false;

		// Without a game view there is nothing to save, so a forced quit ends the process at once.
		if (glView == null && forceQuit) {
			exit();
		}

		Logs.v("bwg", "BlockWorld onPause Event");

		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// This and the lifecycle overrides below only log the event and defer to the superclass.
		Logs.v("bwg", "BlockWorld onConfigurationChanged Event");

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onRestart() {
		Logs.v("bwg", "BlockWorld onRestart Event");

		super.onRestart();
	}

	@Override
	protected void onDestroy() {

		Logs.v("bwg", "BlockWorld onDestroy Event");

		super.onDestroy();
	}

	@Override
	protected void onStop() {

		Logs.v("bwg", "BlockWorld onStop Event");

		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		Logs.v("bwg", "BlockWorld onSaveInstanceState Event");

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		Logs.v("bwg", "BlockWorld onRestoreInstanceState Event");

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onLowMemory() {

		Logs.v("bwg", "BlockWorld onLowMemory Event");

		super.onLowMemory();
	}

	public void exit() {
		// Killing the process by its own id ends the app at once, so no code after an exit call
		// runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
