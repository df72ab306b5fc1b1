/*
 * Shows the image file named by the launching intent's data path and turns the preview a quarter
 * turn on each tap of the rotate button. On OK, it writes the rotated image back over the same
 * file as JPEG. Previews are rotated from the cached bitmap, while OK decodes the file again and
 * rotates it by the total angle.
 */
package draletra.editor.module;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import draletra.editor.R;

public class ImageRotation_P2L extends Activity implements View.OnClickListener{    
	private ImageView mImageView;
	private Bitmap mOrgImage;
	private Button mBtnRotate;
	private Button mBtnOK;
	
	private static final int ROTATE_VALUE = 90;
	/**
	 * Total rotation in degrees: 90, 180, 270, 360 and then 90 again. While it is still 0, the OK
	 * button leaves the file untouched.
	 */
	private int currentAngle =0;
	
	/**
	 * Size for the next preview, swapped after every rotation to match the current orientation.
	 */
	int width;
	int height;
	
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_rotation_p2l);
        
        String uri = getIntent().getData().getPath();

    	String decodedUri = uri.substring(0, uri.length());
    	mOrgImage = BitmapFactory.decodeFile(decodedUri);
		mImageView = (ImageView)findViewById(R.id.img_rotate);
		mImageView.setImageBitmap(mOrgImage);
        
		mBtnRotate = (Button)findViewById(R.id.btn_ImageRotation_P2L_rotate);
		mBtnRotate.setOnClickListener(this);
		
		mBtnOK = (Button)findViewById(R.id.btn_ImageRotation_P2L_OK);
		mBtnOK.setOnClickListener(this);

		// If decoding failed, mOrgImage is null and the exception is caught here: with no image to
		// rotate, the screen closes.
		try {
			width = mOrgImage.getWidth();
			height = mOrgImage.getHeight();	
		} catch (Exception e) {

			e.printStackTrace();
			finish();
		}
    }
    
    @Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.btn_ImageRotation_P2L_rotate:
			// From 270 this gives 360, and from 360 it gives 0 + 90 = 90.
			currentAngle = (currentAngle % 360) + ROTATE_VALUE;

			Bitmap new_image = null;
			// Passing the pre-swap size makes getImageProcess scale to height by width. For
			// example, a 400x300 image at 90 degrees is shown as 300x400.
			new_image = getImageProcess(mOrgImage, currentAngle, width, height);
			
			int point =0;
			
			point = width;
			width = height;
			height = point;
			
			mImageView.setImageBitmap(new_image);
			break;
			
		case R.id.btn_ImageRotation_P2L_OK:
			Bitmap resultImage = null;
			
			//overwrite decoded bitmap
			String strUri = getIntent().getData().getPath();
	    	String decodedStrUri = strUri.substring(0, strUri.length());
			File file  = new File(decodedStrUri);
	    	// Any nonzero angle, including 360, rotates this fresh copy in one step.
	    	mOrgImage = BitmapFactory.decodeFile(decodedStrUri);	
			
			if(currentAngle != 0){
				
				Matrix mMatrix = new Matrix(); 
				mMatrix.postRotate(currentAngle);
	
				resultImage = Bitmap.createBitmap(mOrgImage, 0, 0, mOrgImage.getWidth(), mOrgImage.getHeight(), mMatrix, true); 

				// The file is deleted and rewritten at quality 100. An IOException is only logged,
				// and the screen still finishes.
				file.delete();
				file = new File(decodedStrUri);

				FileOutputStream fOut;
				try {
					fOut = new FileOutputStream(file);
					resultImage.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
			
			finish();
			break;
		}
	}
    
	/*
	 * getImageProcess - Processing image for rotate
	 * */
	private Bitmap getImageProcess(Bitmap image, int angle, int width, int height){
		
		// Each preview is rotated from the original by the full angle, so it is resampled only
		// once.
		Matrix mMatrix = new Matrix(); 
		
		Bitmap rotatedImage = null;
	    Bitmap scaledImage = null;
	    
	    mMatrix.postRotate(angle); //image rotate
	    rotatedImage = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), mMatrix, true); 
	    scaledImage = Bitmap.createScaledBitmap(rotatedImage, height, width, true); 
	    
		return scaledImage; 
	}
}
