package com.dalvenia.blockworld.rendering.datastructures;

import com.dalvenia.blockworld.rendering.OpenGLRenderer;

import javax.microedition.khronos.opengles.GL11;

/**
 * Performs operations that have an effect on all objects
 * to render in a scene.
 * 
 */
public class RenderManager {
	public float[] modelViewMatrix = new float[16];
	
	public PlayerInformation playerInformation = new PlayerInformation( 0, 0, 0, 0, 0, 0, 0d , -1 );

	final OpenGLRenderer renderer;

	public final LightModelManager lightModelManager;

	public final SelectedObjectRenderer selectedObjectRenderer;

	public final TemporaryGeometryRenderer temporaryGeometryRenderer;

	public RenderManager( OpenGLRenderer p_OpenGLRenderer ) {
		renderer = p_OpenGLRenderer;
		lightModelManager = new LightModelManager( renderer );
		selectedObjectRenderer = new SelectedObjectRenderer( renderer );
		temporaryGeometryRenderer = new TemporaryGeometryRenderer( renderer );
	}

	/**
	 * Clear the screen's contents and prepare for a new draw cycle.
	 * Call at the beginning of onDrawFrame.
	 */
	public void clearScreen() {
		GL11 gl = renderer.glReference;

		// Above a certain altitude, the sky fades to black

		if ( playerInformation.y >= 150.0f ) {
			// Every unit of height above 150 removes 0.015 from each channel, so at y = 160 the
			// red goes from 0.0309 to 0.0, green from 0.427 to 0.277 and blue from 0.639 to 0.489.
			float h = playerInformation.y - 150.0f;
			float sr = 0.0309f, sg = 0.427f, sb = 0.639f;

			float dr = sr - h * 0.015f;
			float dg = sg - h * 0.015f;
			float db = sb - h * 0.015f;

			// Clamping at zero keeps the channels from going negative once the player climbs high
			// enough; blue reaches black last, about 43 units above 150.
			gl.glClearColor( Math.max( 0.0f, dr ), Math.max( 0.0f, dg ),
					Math.max( 0.0f, db ), 1.0f );
		}
		else
			gl.glClearColor( 0.0309f, 0.427f, 0.639f, 1.0f );

		// Depth is cleared with color so geometry from the previous frame cannot occlude the new
		// one.
		gl.glClear( GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT );
	}

	public static final float zNear = .1f;

	public static final float zFar = 1200.0f;

	/**
	 * Zoom between 0.9 and 1.1 snaps to 45 degrees; outside that band the angle is 45 / zoom,
	 * clamped to 5..120, so zoom 3 gives 15 and zoom 0.25 gives 120. Zoom 0 divides to infinity
	 * and clamps to 120.
	 */
	public static float getFieldOfView( float p_Zoom ) {
		if ( p_Zoom > 0.9 && p_Zoom < 1.1 ) {
			return 45; // Exactly default FOV
		}
		else {
			return Math.max( 5, Math.min( 45.0f / p_Zoom, 120 ) );
		}
	}

	public void enterPerspectiveMode() {
		GL11 gl = renderer.glReference;

		// Both fields are divided as floats here; a zero height would make the ratio infinite.
		float aspectRatio = renderer.currentWidth / renderer.currentHeight;

		// Enter perspective mode
		{
			float fovY = getFieldOfView( renderer.gameDataReceiver.activeZoom );

			float angleRadians = (float) Math.toRadians( fovY );
			// Half the frustum height at the near plane: for 45 degrees, tan(22.5°) * 0.1 ≈
			// 0.0414.
			float fu = (float) ( Math.tan( 0.5 * angleRadians ) * zNear );

			gl.glMatrixMode( GL11.GL_PROJECTION );
			gl.glLoadIdentity();
			gl.glFrustumf( -fu * aspectRatio, fu * aspectRatio, -fu, fu,
					zNear, zFar );

			// Leaves modelview selected and reset so applyModelView starts from identity.
			gl.glMatrixMode( GL11.GL_MODELVIEW );
			gl.glLoadIdentity();
		}
	}

	/**
	 * Transforms the modelview matrix to allow for viewing the world.
	 * Call to apply player rotation etc.
	 */
	public void applyModelView() {
		GL11 gl = renderer.glReference;

		// Rotate the camera
		gl.glRotatef( -playerInformation.pitch, 1, 0, 0 );
		gl.glRotatef( playerInformation.yaw, 0, 1, 0 );

		// Since player is in the center of a block, offset camera
		gl.glTranslatef( 0.5f, 0.5f, 0.5f );

		// Set the camera at the player's position
		gl.glTranslatef( -playerInformation.x,
				-playerInformation.y - 1.75f, -playerInformation.z );

		// The matrix is read back after all camera transforms and before lighting, so
		// modelViewMatrix holds the pure camera transform.
		gl.glGetFloatv( GL11.GL_MODELVIEW_MATRIX, modelViewMatrix, 0 );

		lightModelManager.performLightRendering();
	}

	public void renderWireframeObjects() {
		// Selection and temporary geometry are left out of screenshot frames.
		if ( renderer.gameDataReceiver.takeScreenshot == false ) {

			selectedObjectRenderer.renderSelectedObjects();
			temporaryGeometryRenderer.renderTemporaryGeometry();
		}
	}

	/**
	 * Call this method to adjust OpenGL for rendering objects whose vertices
	 * have alpha values. Effectively, deactivate depth
	 * buffering, activate blending, enable client states for vertex and texture
	 * coordinate pointers.
	 */
	public void enterBlendingMode() {
		GL11 gl = renderer.glReference;
		gl.glDisable( GL11.GL_DEPTH_TEST );
		// Depth writes are disabled too, so translucent objects do not hide each other through the
		// depth buffer.
		gl.glDepthMask( false );
		gl.glEnable( GL11.GL_BLEND );
		gl.glEnableClientState( GL11.GL_VERTEX_ARRAY );
		gl.glEnableClientState( GL11.GL_TEXTURE_COORD_ARRAY );
	}

	/**
	 * After drawing objects that have alpha values, call this
	 * method to restore values previously changed by enterBlendingMode().
	 */
	public void leaveBlendingMode() {
		GL11 gl = renderer.glReference;
		gl.glEnable( GL11.GL_DEPTH_TEST );
		gl.glDepthMask( true );
		gl.glDisable( GL11.GL_BLEND );
		gl.glDisableClientState( GL11.GL_VERTEX_ARRAY );
		gl.glDisableClientState( GL11.GL_TEXTURE_COORD_ARRAY );
	}

	public void enterHudMode() {
		GL11 gl = renderer.glReference;
		gl.glMatrixMode( GL11.GL_PROJECTION );
		gl.glLoadIdentity();
		// Projection maps one unit to one pixel with the origin at the bottom-left corner.
		gl.glOrthof( 0, renderer.currentWidth, 0, renderer.currentHeight, -1, 1 );

		gl.glMatrixMode( GL11.GL_MODELVIEW );
		gl.glLoadIdentity();
	}
}
