/*
 * Draws a POI's direction arrow as one textured quad through the OpenGL ES 1.0 fixed pipeline. The
 * constructor copies the quad corners, texture coordinates and indices into direct buffers once.
 * Each draw call then binds the POI's arrow texture and rotates the GL matrix, applying the same
 * rotation (and any collision offset) to the POI's own transformation matrix through
 * android.opengl.Matrix so the two stay in step. It finally draws either the small quad at z -16
 * or the big quad at z -10.
 */
package com.belsanex.arcore.ar;

import android.content.Context;
import android.opengl.Matrix;

import com.belsanex.arcore.model.VisionPoi;
import com.belsanex.arcore.utils.VisionSensorManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class VisionArrow {
	
	protected FloatBuffer vertexBuffer;
	protected FloatBuffer bigVertexBuffer;
	protected FloatBuffer textureBuffer;
	protected ByteBuffer indexBuffer;
	
	protected int minCollisionAngle = 20;
	protected float touchRadio = 1.5f;
	/**
	 * Small quad corners as x,y,z triples, spanning x 2..6 and y -1..1 at depth -16; arrowCenter
	 * below is their midpoint (4,0,-16) with w 1.
	 */
	protected float[] vertex = {
            2.0f, -1.0f, -16.0f, 
            6.0f, -1.0f, -16.0f,
            6.0f,  1.0f, -16.0f,
            2.0f,  1.0f, -16.0f};
	
	protected float[] arrowCenter = {4, 0, -16, 1};
	
	public float[] getArrowCenter() {
		return arrowCenter;
	}

	/**
	 * Big quad is centred on the z axis, 4 wide and 2 tall, at depth -10; bigArrowCenter is its
	 * midpoint.
	 */
	protected float[] bigVertex  = {
			-2.0f, -1.0f, -10.0f, 
			2.0f, -1.0f, -10.0f,
			2.0f,  1.0f, -10.0f,
			-2.0f,  1.0f, -10.0f};
	
	protected float[] bigArrowCenter  = {0, 0, -10, 1};
	
	public float[] getBigArrowCenter() {
		return bigArrowCenter;
	}

	/**
	 * One u,v pair per corner with v flipped, so corner 0 (bottom-left) samples the texture at
	 * (0,1).
	 */
	protected float[] texture = {
            //Mapping coordinates for the vertex
            0.0f, 1.0f, 
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 0.0f,
            
    };
    /**
     * Two triangles 0-1-2 and 2-3-0 cover the quad; both wind counter-clockwise, matching
     * glFrontFace(GL_CCW) in draw.
     */
    protected byte indices[] = {
    		  0, 1, 2, 
    		  2, 3, 0};
    

    
	public VisionArrow() {
		
		// Four bytes per float, in a direct native-order buffer because GL reads the data outside
		// the Java heap; position is reset after put so GL reads from the first element.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertex.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
		vertexBuffer.put(vertex);
		vertexBuffer.position(0);
		
		ByteBuffer bvbb = ByteBuffer.allocateDirect(bigVertex.length * 4);
		bvbb.order(ByteOrder.nativeOrder());
		bigVertexBuffer = bvbb.asFloatBuffer();
		bigVertexBuffer.put(bigVertex);
		bigVertexBuffer.position(0);
		
	    ByteBuffer tbb = ByteBuffer.allocateDirect(texture.length * 4);
	    tbb.order(ByteOrder.nativeOrder());
	    
	    textureBuffer = tbb.asFloatBuffer();
	    textureBuffer.put(texture);
	    textureBuffer.position(0);
	    
	    // Indices are single bytes, so no byte order is needed and the length equals the element
	    // count.
	    indexBuffer = ByteBuffer.allocateDirect(indices.length);
	    indexBuffer.put(indices);
	    indexBuffer.position(0);
	    
	}
    
	public void draw(VisionPoi poi, GL10 gl, Context context, boolean isBig){
		
			try {

				poi.drawArrowTexture(gl, context);
		         
	            // Big mode starts from identity and rotates by heading plus poi angle around z; a
	            // fresh matrix with that same rotation replaces the poi's transformation.
	            if (isBig) {
	            	 gl.glLoadIdentity();
	            	 gl.glRotatef(VisionSensorManager.getHazimuth() + poi.getAngle(), 0, 0, 1);
	            	 
	            	 float[] nm = new float[16];
	            	 Matrix.setIdentityM(nm, 0);
	            	 Matrix.rotateM(nm, 0, VisionSensorManager.getHazimuth() + poi.getAngle(), 0, 0, 1);
	            	 poi.setTransformation(nm);
	            	  
	            } else {
	            	 // Small mode builds on the current GL matrix and modifies the poi's existing
	            	 // transformation array in place with the same rotation.
	            	 gl.glRotatef(poi.getAngle(), 0, 0, 1);
	            	 
	            	 Matrix.rotateM(poi.getTransformation(), 0, poi.getAngle(), 0, 0, 1);
	            	 
	            	 // A positive collision height pushes the arrow out along x by 4.1 units per
	            	 // step, e.g. height 2 gives 8.2, applied identically to GL and to the stored
	            	 // matrix.
	            	 if (poi.getCollisionHeight() > 0) {
	            		 gl.glTranslatef((poi.getCollisionHeight()*4.1f), 0, 0);
	            		 Matrix.translateM(poi.getTransformation(), 0, (poi.getCollisionHeight()*4.1f), 0, 0);
	            	 }
	            }

	            gl.glBindTexture(GL10.GL_TEXTURE_2D, VisionTextureManager.getTexture(poi.getArrowTextureIndex()));
	                  
	            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		   		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		   		gl.glFrontFace(GL10.GL_CCW);
        
		   		if (isBig) {
		   				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, bigVertexBuffer);	
		   				
		   		} else {
		   				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);	
		   		}
		   		
		   		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		   		// Six byte indices draw the two triangles of the selected quad.
		   		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_BYTE,
		   			indexBuffer);
		        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			} catch (Exception e) {
				e.printStackTrace();
			}
	       
		
	}
	
	public int getMinCollisionAngle() {
		return minCollisionAngle;
	}
	
	public float getTouchRadio() {
		return touchRadio;
	}
}
