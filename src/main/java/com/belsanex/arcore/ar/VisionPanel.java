/*
 * Draws one textured square panel for a POI with fixed-function OpenGL ES. The constructor copies
 * the corner, texture-coordinate and index arrays once into native-order direct buffers. For each
 * POI, draw rotates about the z axis by the POI's angle, pushes the panel out by its collision
 * height, and applies both steps to the GL modelview and to the POI's own transformation matrix.
 * It then binds the POI's panel texture, looked up through VisionTextureManager, and draws the
 * quad.
 */
package com.belsanex.arcore.ar;

import android.content.Context;
import android.opengl.Matrix;

import com.belsanex.arcore.model.VisionPoi;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class VisionPanel {
	protected FloatBuffer 		vertexBuffer;
    protected FloatBuffer 		textureBuffer;
    protected ByteBuffer 		indexBuffer; 
    /**
     * Corners of a 4×4 quad in the plane x = 14, with y from -2 to 2 and z from -4 to -2;
     * panelCenter is its midpoint (14, 0, -3) with w = 1, so a 4×4 matrix can transform it.
     */
    protected float[] 			vertex={14.0f,-2.0f,-4.0f, 
    									14.0f, 2.0f,-4.0f,
    									14.0f, 2.0f,-2.0f,
    									14.0f,-2.0f,-2.0f};
    protected float[]			panelCenter = {14.0f, 0.0f,-3.0f,1.0f};
    protected float[]			texture={1.0f, 1.0f,  //bottom right front
    									 0.0f, 1.0f,  //bottom left front
    									 0.0f, 0.0f,  //top left front
    									 1.0f, 0.0f}; //top right front
    /**
     * Two triangles, 0-1-2 and 2-3-0, sharing the diagonal from corner 0 to corner 2.
     */
    protected byte[] 			indices = new byte[]{0, 1, 2, 2, 3, 0}; 
    protected int 				minCollisionAngle = 20;
    protected float				touchRadio=1.25f;
    
    public VisionPanel(){
        // Four bytes per float; the GL pointer calls read client arrays from direct buffers in
        // native byte order.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertex.length * 4);         
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer(); 	
        vertexBuffer.put(vertex); 
        // put leaves the position at the end, and GL reads from the current position, so each
        // buffer is rewound to 0.
        vertexBuffer.position(0); 
        
        byteBuffer = ByteBuffer.allocateDirect(texture.length * 4);         
        byteBuffer.order(ByteOrder.nativeOrder());
        textureBuffer = byteBuffer.asFloatBuffer(); 
        textureBuffer.put(texture); 
        textureBuffer.position(0); 
        
        indexBuffer = ByteBuffer.allocateDirect(indices.length);
        indexBuffer.put(indices);
        indexBuffer.position(0);
    }
    
    public void draw(VisionPoi poi, GL10 gl, Context context){
    	try{    			
				poi.drawPanelTexture(gl, context);
				
				gl.glRotatef(poi.getAngle(), 0, 0, 1);
				// Mirrors the GL rotation onto the POI's own matrix so it follows the panel's
				// placement.
				Matrix.rotateM(poi.getTransformation(), 0, poi.getAngle(), 0, 0, 1);
				
				// A collision height h moves the panel by h along x and 2.5·h along z, so h = 2
				// gives (2, 0, 5); the POI matrix gets this offset only when h is positive.
				gl.glTranslatef(poi.getCollisionHeight()*1, 0, poi.getCollisionHeight()*2.5f);
				if(poi.getCollisionHeight() > 0)
					Matrix.translateM(poi.getTransformation(), 0, poi.getCollisionHeight()*1, 0, poi.getCollisionHeight()*2.5f);
				
				gl.glBindTexture(GL10.GL_TEXTURE_2D, VisionTextureManager.getTexture(poi.getPanelTextureIndex()));
			    
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);  
			    gl.glFrontFace(GL10.GL_CCW);
			    
			    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer); 
			    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
	
			    // The index type GL_UNSIGNED_BYTE matches the byte[] indices; the client states
			    // are then disabled so later draws do not read these arrays.
			    gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_BYTE, indexBuffer);
			    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY); 
    	} catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    public int getMinCollisionAngle(){
    	return minCollisionAngle;
    }
    
    public float[] getPanelCenter(){
    	return panelCenter;
    }
    
    public float getTouchRadio(){
    	return touchRadio;
    }
}
