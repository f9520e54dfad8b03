package com.belsanex.arcore.ar;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.location.Location;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.os.AsyncTask;
import android.view.MotionEvent;

import com.belsanex.arcore.VisionCore;
import com.belsanex.arcore.model.VisionGeoPoi;
import com.belsanex.arcore.model.VisionModelManager;
import com.belsanex.arcore.model.VisionPoi;
import com.belsanex.arcore.utils.VisionSensorManager;
import com.belsanex.arcore.utils.VisionUtils;

import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView renderer
 */
public class VisionARRenderer extends GLSurfaceView implements GLSurfaceView.Renderer
{

	protected VisionARView arView;

	/** lista de POIs a dibujar en el momento de la repetición de la lógica **/
	protected List<VisionGeoPoi> pois = new Vector<VisionGeoPoi>();

	/** guards pois, touchedPois and the collision heights across the render, UI and load threads **/
	protected final Object poisLock = new Object();

	/** pois pulsados, se muestra panel de información **/
	protected List<VisionGeoPoi> touchedPois = new Vector<VisionGeoPoi>();

	/** panel dibujado en GL **/
	protected VisionPanel panel;

	/** flecha dibujada en GL **/
	protected VisionArrow arrow;

	/** tiempo mostrando el mensaje informativo **/
	protected long messageTime = 0;

	/** tiempo bloqueado el panel de información **/
	protected long blockingTime = new Date().getTime();

	/** tiempo pulsado el mapa radar **/
	protected long touchTime = 0;

	/**
	 * orientación del dispositivo, se usa para saber si ha cambiado respecto la última ejecución
	 */
	protected boolean vertical = true;

	/**
	 * orientación del teléfono: VisionSensorManager.TOP, BOTTOM, RIGHT o LEFT.
	 * */
	protected int orientation = VisionSensorManager.TOP;

	/** se está tocando */
	protected boolean isMoving = false;

	/** movimiento acumulado en el eje X */
	protected float movementX = 0;
	/** movimiento acumulado en el eje Y */
	protected float movementY = 0;

	/** último valor en el eje Y al pulsar el POI */
	protected float oldY = 0;
	/** último valor en el eje X al pulsar el POI */
	protected float oldX = 0;

	/** constante del factor de velocidad del desplazamiento */
	protected final float TOUCH_SCALE = 0.03f;

	/** Constructor. inicializa */
	public VisionARRenderer(VisionARView arView)
	{
		super(arView);

		this.arView = arView;
		// RGBA 8888 with a 16-bit depth buffer and no stencil. The alpha channel is needed for the
		// translucent surface below.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);

		setRenderer(this);
		requestFocus();
		setFocusableInTouchMode(true);

		panel = new VisionPanel();
		arrow = new VisionArrow();

		touchedPois = new Vector<VisionGeoPoi>();

		pois = VisionCore.core.model.getPoisToShow();

		Location location = VisionCore.getLocation();
		arView.updatedLocation = location;
		arView.updatedLocationNear = location;

		vertical = VisionSensorManager.isVertical();

		new LoadTask().execute();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		// Guards the aspect ratio below against division by zero.
		if (height == 0) height = 1;
		gl.glViewport(0, 0, width, height);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluPerspective(gl, 45.0f, ((float) width / (float) height), 0.1f, 100.0f);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// start textures, creates factory, and buffers
		VisionTextureManager.startTextures(gl, arView);

		gl.glColor4f(1f, 1f, 1f, 1f);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glClearColor(0, 0, 0, 0);
		gl.glClearDepthf(1.0f);
		gl.glDepthFunc(GL10.GL_LEQUAL);

		gl.glEnable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_LINE_SMOOTH);
		gl.glEnable(GL10.GL_SMOOTH);
		gl.glHint(GL10.GL_POLYGON_SMOOTH_HINT, GL10.GL_NICEST);
		gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_NICEST);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

		VisionTextureManager.cleanTextures(VisionCore.core.model.getNearestPois(), gl);

		vertical = VisionSensorManager.isVertical();
		orientation = VisionSensorManager.getOrientation();
	}

	/**
	 * dibuja los POIs que se ven en la cámara , ya sea con los paneles o las flechas, cada cierto tiempo vuelve a
	 * calcular los POIs con las coordenadas actualizadas.
	 */
	public void onDrawFrame(GL10 gl)
	{
		try
		{
			vertical = VisionSensorManager.isVertical();
			orientation = VisionSensorManager.getOrientation();

			// A vertical change takes priority and clears both flags. In both change branches this
			// frame draws nothing.
			if (VisionSensorManager.isVerticalChanged())
			{
				VisionSensorManager.setVerticalChanged(false);
				VisionSensorManager.setOrientationChanged(false);

				VisionTextureManager.setTexturesToUpdate(VisionCore.core.model.getNearestPois());

				// A true result ends the view.
				if (VisionCore.core.ar.changeOrientation(vertical, arView))
				{
					/* ha cambiado a una orientación intermedia */
					arView.finish();
				}
				else
				{
					arView.loadLayout(orientation, false);

					movementX = 0;
					movementY = 0;
					// Null forces angles, distances and collision heights to be recomputed on the
					// next frame.
					arView.updatedLocationNear = null;

					// Zero makes updateStatusMessage refresh on the next frame.
					messageTime = 0;
				}
			}
			else if (VisionSensorManager.isOrientationChanged())
			{
				VisionSensorManager.setOrientationChanged(false);
				arView.loadLayout(orientation, false);

				messageTime = 0;
			}
			else
			{
				// Copied so the sensor cannot change the matrix partway through this frame.
				float[] rotationMatrix = VisionSensorManager.getRotationMatrix().clone();

				Location location = VisionCore.core.model.getLocation();

				int activeView = VisionCore.core.ar.getActiveView(vertical);

				moveObjectsBackToCenter();

				// Reload when nothing is shown, there is no reference location, or the device has
				// moved past the update distance. This is skipped while a load is running so tasks
				// do not stack.
				if (pois.size() == 0 || (arView.updatedLocation == null)
					|| ((VisionUtils.getDistanceBetween(arView.updatedLocation.getLatitude(), arView.updatedLocation.getLongitude(),
						location.getLatitude(), location.getLongitude()) > VisionCore.core.configuration.getUpdateDistance())))
				{
					if (!VisionCore.core.model.isLoadingPois())
					{
						arView.updatedLocation = location;
						arView.updatedLocationNear = location;
						new LoadTask().execute();
					}
				}

				// A shorter reorder distance only recomputes angles and distances on the POIs
				// already loaded.
				if (arView.updatedLocationNear == null
					|| VisionUtils.getDistanceBetween(arView.updatedLocationNear.getLatitude(), arView.updatedLocationNear.getLongitude(),
						location.getLatitude(), location.getLongitude()) > VisionCore.core.configuration.getReorderDistance())
				{
					arView.updatedLocationNear = location;

					VisionModelManager.updatePoisAngleAndDistance(VisionCore.core.model.getNearestPois(), location);

					synchronized (poisLock)
					{
						pois = VisionCore.core.model.getPoisToShow();

						updateCollisionHeight(pois, activeView);
					}
				}

				for (int i = 0; i < pois.size(); i++)
				{
					// Each POI gets its own copy because drawPanels and drawArrows change a POI's
					// transformation in place. A shared array would add every POI's offset
					// together.
					pois.get(i).setTransformation(rotationMatrix.clone());
				}

				updateStatusMessage(location);

				// When the blocking time runs out the selection is dropped, except in arrow view,
				// where the selection holds the big arrow.
				if (new Date().getTime() - blockingTime > VisionCore.core.configuration.getBlockingTime() && activeView != VisionARManager.FLOATING_ARROW)
				{
					blockingTime = new Date().getTime();
					/*
					 * si pasado el tiempo de bloqueo no se ha pulsado, limpiamos y se desbloquea la actualización del
					 * panel de info.
					 */
					VisionCore.core.model.setSelectedPoi(null);
				}

				drawInfoPanel();

				synchronized (poisLock)
				{
					// A multi-POI tap list is cleared once it is older than the blocking time.
					if (touchTime > 0 && touchedPois != null && touchedPois.size() > 0)
					{
						if (new Date().getTime() - touchTime > VisionCore.core.configuration.getBlockingTime())
						{
							touchedPois = new Vector<VisionGeoPoi>();
							touchTime = 0;
						}
					}

					// In landscape the background colour is opaque. In portrait a clear alpha lets
					// the camera show through the translucent surface.
					if (!vertical)
					{
						gl.glClearColor(Color.red(VisionCore.core.ar.backgroundColor) / 255f, Color.green(VisionCore.core.ar.backgroundColor) / 255f, Color.blue(VisionCore.core.ar.backgroundColor) / 255f, 1);
					}
					else
					{
						// transparente
						gl.glClearColor(0, 0, 0, 0);
					}

					gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
					gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

					// reset the matrix
					gl.glLoadIdentity();

					gl.glLoadMatrixf(rotationMatrix, 0);

					switch (activeView)
					{
						case VisionARManager.FLOATING_PANEL:
							arView.drawRadar(false, true);
							drawPanels(gl);
							arView.updateMiniRadar(pois);
							break;
						case VisionARManager.FLOATING_ARROW:
							arView.drawRadar(false, false);
							drawArrows(gl, rotationMatrix);
							break;
						case VisionARManager.RADAR:
							arView.drawRadar(true, false);
							arView.updateRadar(pois, touchedPois);
							break;
						default:
							break;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** procesa el tap en la pantalla */
	public boolean onTouchEvent(MotionEvent event)
	{
		final float y = event.getY();
		final float x = event.getX();

		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			synchronized (poisLock)
			{
				List<VisionGeoPoi> oldTouchedPois = touchedPois;
				touchedPois = new Vector<VisionGeoPoi>();
				touchTime = 0;

				boolean toRemove = false;
				boolean touch = false;

				int activeView = VisionCore.core.ar.getActiveView(vertical);

				if (activeView == VisionARManager.RADAR)
				{
					// ventana radar
					for (int i = 0; i < pois.size(); i++)
					{
						// Pitagoras para obtener la distancia del punto pulsado con el POI
						VisionGeoPoi poi = pois.get(i);

						// The tap Y is made relative to the radar top so it shares the coordinate
						// space of getRadarX/getRadarY. The result is truncated to whole pixels.
						int distance = (int) Math.sqrt(Math.pow(poi.getRadarX() - x, 2) + Math.pow((poi.getRadarY() - y + arView.getRadarTopY()), 2));

						float density = VisionCore.core.configuration.getScreenDensity();
						float width = VisionCore.core.configuration.getScreenWidth();

						/*
						 * El panel centrado en el tap deberá tener un alto de 1/35 de la pantalla y el radar ocupa el
						 * ancho de la pantalla en tablets el ancho del panel es de 20/350 o 4/70 en teléfonos es
						 * 13/280
						 */
						if ((density >= 1f && distance < (int) (width * 0.05714285714285715)) || (density < 1f && distance < (int) (width * 0.04642857142857143)))
						{
							touch = true;
							touchedPois.add(poi);
						}
					}

					if (!touch)
					{
						/* desseleccionar al tocar fuera del poi */
						VisionCore.core.model.setSelectedPoi(null);
						drawInfoPanel();
					}

					if (touchedPois.size() > 0 && oldTouchedPois.size() > 0)
					{
						int i = 0;
						// Finds the first earlier-touched POI that was tapped again. The loop
						// increments once more after the match, so that POI is at i - 1.
						for (; i < oldTouchedPois.size() && !toRemove; i++)
						{
							toRemove = touchedPois.contains(oldTouchedPois.get(i));
						}

						if (toRemove)
						{
							// se ha pulsado en un mismo poi en la vista del radar
							blockingTime = new Date().getTime(); /* blocar el panel de information de POI */
							VisionCore.core.model.setSelectedPoi(oldTouchedPois.get(i - 1));
							VisionTextureManager.setTexturesToUpdate(pois);
							drawInfoPanel(oldTouchedPois.get(i - 1));
							// Keeps the earlier list and restarts touchTime so the group stays
							// shown until the blocking time runs out.
							touchedPois = oldTouchedPois;
							touchTime = new Date().getTime();
						}
					}

					if (!toRemove)
					{
						if (touchedPois.size() == 1)
						{
							blockingTime = new Date().getTime(); /* blocar el panel de information de POI */
							VisionCore.core.model.setSelectedPoi(touchedPois.get(0));
							VisionTextureManager.setTexturesToUpdate(pois);
							drawInfoPanel(touchedPois.get(0));
							touchedPois = new Vector<VisionGeoPoi>();
						}
						else if (touchedPois.size() > 1)
						{
							VisionPoi selectedPoi = VisionCore.core.model.getSelectedPoi();
							if (selectedPoi != null)
							{
								selectedPoi.setUpdateTexture(true);
							}
							VisionCore.core.model.setSelectedPoi(null); /* no se bloquea la información de POI */
							touchTime = new Date().getTime();
							drawInfoPanel(touchedPois.get(0));
						}
						else if (!touch)
						{
							/* deseleccionar al tocar fuera del poi y actualizar el panel */
							VisionPoi selectedPoi = VisionCore.core.model.getSelectedPoi();
							if (selectedPoi != null)
							{
								selectedPoi.setUpdateTexture(true);
							}
							VisionCore.core.model.setSelectedPoi(null);
							if (pois.size() > 0)
							{
								drawInfoPanel(pois.get(0));
							}
						}
					}
				}
				else
				{
					float screenWidth = VisionCore.core.configuration.getScreenWidth();
					float screenHeight = VisionCore.core.configuration.getScreenHeight();

					float aspect = screenWidth / screenHeight;
					// Half-height of the near plane for the 45° field of view and 0.1 near
					// distance set in onSurfaceChanged: 0.1·tan(22.5°) ≈ 0.0414. Both places must
					// change together or taps miss what is drawn.
					float top = 0.1f * (float) Math.tan(Math.PI / 8);

					// Maps the tap to -1..1 on both axes with Y pointing up. Example on 1080x1920:
					// (540,960) gives (0,0) and (1080,0) gives (1,1).
					float invertedY = screenHeight - y - screenHeight / 2f;
					float glX = (x - screenWidth / 2) / (screenWidth / 2);
					float glY = invertedY / (screenHeight / 2);

					// Matriz inicial
					float[] touchedPoint = new float[] { glX * top * aspect, glY * top, -0.1f, 0.0f };

					float[] cameraPos = new float[] { 0, 0, 0, 1.0f };
					float[] v = new float[4];
					float[] mPos = new float[4];

					VisionGeoPoi poi = null;
					boolean toAction = false;

					// Stops at the first hit, so poi then holds the touched POI. If nothing is
					// hit, poi is left on the last one but toAction stays false.
					for (int i = 0; i < pois.size() && !toAction; i++)
					{
						poi = pois.get(i);
						if (poi.getTransformation() != null)
						{
							float[] m = new float[16];

							// Invertir la matriz de transformación actual POI
							Matrix.invertM(m, 0, poi.getTransformation(), 0);

							// Transformar adonde apunta el vector en el mismo punto
							// del espacio donde se encuentra el POI
							Matrix.multiplyMV(v, 0, m, 0, touchedPoint, 0);

							// Transformar la posición de la cámara en el mismo punto
							// del espacio donde se encuentra el POI
							Matrix.multiplyMV(mPos, 0, m, 0, cameraPos, 0);

							switch (activeView)
							{
								case VisionARManager.FLOATING_PANEL:
									toAction = getCollision(v, mPos, panel.getPanelCenter(), panel.getTouchRadio());
									break;
								case VisionARManager.FLOATING_ARROW:
									VisionPoi selectedPoi = VisionCore.core.model.getSelectedPoi();

									if (selectedPoi != null && poi.equals(selectedPoi))
									{
										toAction = getCollision(v, mPos, arrow.getBigArrowCenter(), arrow.getTouchRadio());
									}
									else if (selectedPoi != null)
									{
										/* bloqueado el resto */
										toAction = false;
									}
									else
									{
										toAction = getCollision(v, mPos, arrow.getArrowCenter(), arrow.getTouchRadio());
									}
									break;
								default:
									break;
							}
						}
					}

					if (toAction)
					{
						boolean haveSelected = VisionCore.core.model.getSelectedPoi() != null;

						VisionCore.core.model.setSelectedPoi(poi);
						// pestaña de información asociada a este POI
						if (activeView == VisionARManager.FLOATING_ARROW && !haveSelected)
						{
							arView.loadLayout(orientation, true);
						}
						else
						{
							poi.onClick(arView);
						}
					}
				}
			}
			// Stored on touch-down so the first move measures from where the touch started.
			oldY = y;
			oldX = x;

			return true;
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			isMoving = true;
			// calculate gap
			float rawscrollY = oldY - y;
			float rawscrollX = oldX - x;
			// reduce scroll speed
			movementY += -rawscrollY * TOUCH_SCALE;
			movementX += -rawscrollX * TOUCH_SCALE;

			oldY = y;
			oldX = x;

			return true;
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			isMoving = false;
		}

		// Other actions, including ACTION_UP, are reported as not consumed.
		return false;
	}

	/**
	 * actualiza las alturas de los poi para evitar la colision
	 * 
	 * @param _nearestPois
	 * @param _activeView
	 *            vista activa
	 */
	protected void updateCollisionHeight(List<VisionGeoPoi> _nearestPois, int _activeView)
	{
		switch (_activeView)
		{
			case VisionARManager.FLOATING_PANEL:
				// panel
				VisionARManager.updateCollisionHeight(_nearestPois, panel.getMinCollisionAngle());
				break;
			default:
				// flecha
				VisionARManager.updateCollisionHeight(_nearestPois, arrow.getMinCollisionAngle());
				break;
		}
	}

	/** vuelve a centrar los objetos **/
	protected void moveObjectsBackToCenter()
	{
		// (movementX > 0) TOUCH_SCALE es negativo hacia la derecha, el movimiento es hacia la izquierda
		// (movementX < 0) TOUCH_SCALE es positivo hacia la izquierda, el movimiento es hacia la derecha
		float velocity = TOUCH_SCALE * 3;

		if (!isMoving)
		{
			// Movemos los POIs al centro con una cierta velocidad
			float factorY = 1f;
			float factorX = 1f;

			// The step is scaled so both axes reach zero together. Example: X 0.6, Y 0.3 gives
			// steps of 0.09 on X and 0.045 on Y.
			if (Math.abs(movementY) >= 0.1 && Math.abs(movementY) >= 0.1)
			{
				if (Math.abs(movementX) > Math.abs(movementY))
				{
					factorY = Math.abs(movementY / movementX);
				}
				else
				{
					factorX = Math.abs(movementX / movementY);
				}
			}

			// Values under 0.1 snap to 0, so the 0.09 step cannot swing past the centre forever.
			if (Math.abs(movementY) < 0.1)
			{
				movementY = 0;
			}
			else if (movementY > 0)
			{
				movementY -= velocity * factorY;
			}
			else
			{
				// se mueve hacia abajo, nunca saldrá por arriba
				movementY += velocity * factorY;
			}

			if (Math.abs(movementX) < 0.1)
			{
				movementX = 0;
			}
			else if (movementX > 0)
			{
				movementX -= velocity * factorX;
			}
			else
			{
				movementX += velocity * factorX;
			}
		}
	}

	protected void updateStatusMessage(final Location location)
	{
		// si está activo el mensaje y transcurre el tiempo establecido
		if (messageTime == 0 || new Date().getTime() - messageTime > VisionCore.core.configuration.getStatusMessageTime())
		{
			messageTime = new Date().getTime();

			VisionCore.core.ar.updateMessage(arView, pois.size());
		}
	}

	/**
	 * dibuja/actualiza el panel de información de un poi seleccionado y forzado
	 * 
	 * @param _poi
	 */
	protected void drawInfoPanel(final VisionPoi _poi)
	{
		// _poi must not be null.
		arView.drawInfoPanel(_poi.drawInfoPanel(arView));
	}

	/** dibuja/actualiza el panel de información */
	protected void drawInfoPanel()
	{
		// Only the radar view shows the info panel. Other views hide it.
		if (VisionCore.core.ar.getActiveView(vertical) == VisionARManager.RADAR)
		{
			VisionPoi selectedPoi = VisionCore.core.model.getSelectedPoi();

			if (selectedPoi != null && pois.contains(selectedPoi))
			{
				arView.drawInfoPanel(selectedPoi.drawInfoPanel(arView));
			}
			else if (pois.size() > 0 && (selectedPoi == null || !pois.contains(selectedPoi)))
			{
				VisionCore.core.model.setSelectedPoi(null);
				blockingTime = new Date().getTime();
				arView.drawInfoPanel(pois.get(0).drawInfoPanel(arView));
			}
			else
			{
				arView.drawInfoPanel(null);
			}
		}
		else
		{
			arView.drawInfoPanel(null);
		}
	}

	/** dibuja el panel de información en la posición del dispositivo */
	protected void drawPanels(GL10 gl)
	{
		// draw panels
		for (int i = pois.size() - 1; i >= 0; i--)
		{
			gl.glPushMatrix();

			if (orientation == VisionSensorManager.TOP && movementY > 0)
			{
				gl.glTranslatef(0, 0, -movementY);
				// Also moves the stored transformation so the touch test in onTouchEvent hits the
				// panel where it is drawn.
				Matrix.translateM(pois.get(i).getTransformation(), 0, 0, 0, -movementY);
			}
			else if (orientation == VisionSensorManager.RIGHT && movementX < 0)
			{
				gl.glTranslatef(0, 0, movementX);
				Matrix.translateM(pois.get(i).getTransformation(), 0, 0, 0, movementX);
			}
			else if (orientation == VisionSensorManager.LEFT && movementX > 0)
			{
				gl.glTranslatef(0, 0, -movementX);
				Matrix.translateM(pois.get(i).getTransformation(), 0, 0, 0, -movementX);
			}

			panel.draw(pois.get(i), gl, arView);
			gl.glPopMatrix();
		}
	}

	/** dibuja las flechas en la posición del dispositivo */
	protected void drawArrows(GL10 gl, float[] rotationMatrix)
	{
		VisionGeoPoi selectedPoi = VisionCore.core.model.getSelectedPoi();

		if (selectedPoi == null)
		{
			// draw arrows
			for (int i = pois.size() - 1; i >= 0; i--)
			{
				gl.glPushMatrix();
				if (movementX != 0 || movementY != 0)
				{
					gl.glLoadIdentity();
					gl.glTranslatef(movementX, -movementY, 0);
					float[] matReflector = new float[16];
					float[] mmr = new float[16];
					Matrix.setIdentityM(matReflector, 0);
					Matrix.translateM(matReflector, 0, movementX, -movementY, 0);
					// Stored as translation × rotation, the same order as the GL calls above, so
					// the arrow's touch test matches its drawn offset.
					Matrix.multiplyMM(mmr, 0, matReflector, 0, rotationMatrix, 0);
					pois.get(i).setTransformation(mmr);
					gl.glMultMatrixf(rotationMatrix, 0);
				}
				arrow.draw(pois.get(i), gl, arView, false);
				gl.glPopMatrix();
			}
		}
		else
		{
			// draw bigArrow
			gl.glPushMatrix();
			// With a selection only the big arrow is drawn, and drag offsets are dropped.
			movementX = 0;
			movementY = 0;
			arrow.draw(selectedPoi, gl, arView, true);
			gl.glPopMatrix();
		}
	}

	/**
	 * Pinta los objetos evaluando su posición
	 * 
	 * @param _tp
	 *            posición touch
	 * @param _cp
	 *            pos camara
	 * @param _oc
	 *            center object
	 * @param _or
	 *            object_radio
	 * @return true si hay colision
	 * */
	protected boolean getCollision(float[] _tp, float[] _cp, float[] _oc, float _or)
	{
		// Variables de la ecuación cuadrática
		// (_tpx^2 + _tpy^2 + _tpz^2)*k^2 + (2*_cpx*_tpx - 2*_tpx*_ocx + 2*_cpy*_tpy - 2*_tpy*_ocy + 2*_cpz*_tpz -
		// 2*_tpz*_ocz)*k + _cpx^2+_ocx^2-2*_cpx*_ocx+_cpy^2+_ocy^2-2*_cpy*_ocy+_cpz^2+_ocz^2-2*_cpz*_ocz-_or^2

		float qa = (float) (Math.pow(_tp[0], 2) + Math.pow(_tp[1], 2) + Math.pow(_tp[2], 2f));
		// Solves for k where the ray cameraPos + k·touchDir meets a sphere of radius _or around
		// _oc: qa = |tp|², qb = 2·tp·(cp − oc), qc = |cp − oc|² − r². Example: cp (0,0,0), tp
		// (0,0,-1), oc (0,0,-5), r 1 gives qa 1, qb -10, qc 24, discriminant 4, roots 6 and 4, so
		// a hit.
		float qb = (2 * _cp[0] * _tp[0] - 2 * _tp[0] * _oc[0] + 2 * _cp[1] * _tp[1] - 2 * _tp[1] * _oc[1] + 2 * _cp[2] * _tp[2] - 2 * _tp[2] * _oc[2]);
		float qc = (float) (Math.pow(_cp[0], 2) + Math.pow(_oc[0], 2) + -2 * _cp[0] * _oc[0] + Math.pow(_cp[1], 2) + Math.pow(_oc[1], 2) + -2 * _cp[1] * _oc[1]
			+ Math.pow(_cp[2], 2) + Math.pow(_oc[2], 2) - 2 * _cp[2] * _oc[2] - Math.pow(_or, 2));

		float discriminante = (float) Math.pow(qb, 2) - 4 * qa * qc;

		if (discriminante >= 0)
		{
			float disc_sqrt = (float) Math.sqrt(discriminante);

			float t1 = (-qb + disc_sqrt) / (2 * qa);
			float t2 = (-qb - disc_sqrt) / (2 * qa);

			// A non-negative root means the sphere lies in front of the camera along the ray, or
			// the camera is inside it; two negative roots mean it is behind.
			if (t1 >= 0 || t2 >= 0) { return true; }
		}

		// no hay colision
		return false;
	}

	/** realiza la búsqueda de arriba los pois a mostrar **/
	protected class LoadTask extends AsyncTask<Void, Void, Void>
	{
		int activeView = 0;

		public LoadTask()
		{
			// Runs on the thread that creates the task. The loading flag is set only in
			// continuous-loading mode.
			if (VisionCore.core.model.getLoadPoisContinouosly())
			{
				VisionCore.core.model.setLoadingPois(true);
			}

			// The view is taken when the task is created and used later on the background thread.
			activeView = VisionCore.core.ar.getActiveView(vertical);
		}

		protected Void doInBackground(Void... params)
		{
			VisionCore.core.model.updateNearestPois(arView);

			VisionModelManager.updatePoisAngleAndDistance(VisionCore.core.model.getNearestPois(), arView.updatedLocation);

			// Replaces pois from the background thread under the lock, so a frame or a tap sees
			// either the old list or the new one with its collision heights. The render thread
			// picks up the new list on its next frame.
			synchronized (poisLock)
			{
				pois = VisionCore.core.model.getPoisToShow();

				updateCollisionHeight(pois, activeView);
			}

			return null;
		}
	}

	/**
	 * accede a los POIs a partir del hilo de cálculo
	 * 
	 * @return los pois filtrados
	 */
	protected List<VisionGeoPoi> getPois()
	{
		synchronized (poisLock)
		{
			return pois;
		}
	}

}
