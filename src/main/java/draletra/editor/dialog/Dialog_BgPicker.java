/*
 * Lets the user pick a background image from a three-column grid of drawable thumbnails and
 * reports the chosen position to a listener. The drawable list comes from the constructor or, when
 * none is given, from fifteen bundled backgrounds filled in by initFlag during onCreate. initFlag
 * also builds the shared decode options, so it must run before the adapter decodes anything. Each
 * grid cell is sized from the screen width and height read in onCreate. Picking an item calls the
 * listener, clears the drawable callbacks of the grid's children, then dismisses.
 */
package draletra.editor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import draletra.editor.R;

public class Dialog_BgPicker extends Dialog 
{

     /**
      * Receives the picked item's position, which is its index in ArrDrawable.
      */
     private OnBgChangedListener mListener;
     GridView gridViewColors; 
     int deviceWidth, deviceHeight;
     public AddImgAdp ia;
     int[] ArrDrawable = null; // 배경 이미지 리소스 목록
     private Context context;

     
     public interface OnBgChangedListener{
    	 void bgChanged(int index); 
     }
     

     public Dialog_BgPicker(Context context, OnBgChangedListener listener) {
	      super(context);
	      this.context = context;
	      this.mListener = listener;
	      requestWindowFeature(Window.FEATURE_NO_TITLE);
     }
     
     
     /**
      * pics replaces the default list; passing null makes initFlag fall back to the fifteen
      * built-in backgrounds.
      */
     public Dialog_BgPicker(Context context, int[] pics, OnBgChangedListener listener) {
	      super(context);
	      this.context = context;
	      this.mListener = listener;
	      this.ArrDrawable = pics;
	      requestWindowFeature(Window.FEATURE_NO_TITLE);
   }

     
    
     
	 @Override
     protected void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.dlg_colorpicker);
    
	      // Get Device Display
	      WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
	      // Screen size in pixels; getView gives each cell a quarter of the width and a fifth of
	      // the height, so on a 1080x1920 screen each thumbnail is 270x384.
	      deviceWidth = wm.getDefaultDisplay().getWidth();
	      deviceHeight = wm.getDefaultDisplay().getHeight();
	      
	      // Must precede adapter creation, because getCount reads ArrDrawable and getView decodes
	      // with options.
	      initFlag();
    
	      gridViewColors = (GridView) findViewById(R.id.gridViewColors);
	      gridViewColors.setNumColumns(3);
	      
	      ia = new AddImgAdp(this.context);
	      
		  gridViewColors.setAdapter(ia);
		
		  gridViewColors.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		  {
		       public void onItemClick(AdapterView<?> a, View v, int position, long id) 
		       {
			            // calling the listener       	   
			            mListener.bgChanged(position);
			            //recycle
						onDestroy();
						dismiss();
			            
			      }
		  });		
		  
	 }


	 /**
	  * Walks the grid's child views and detaches each ImageView drawable's callback; getChildAt
	  * returns null for indices past the attached children, which the null check skips.
	  */
	 public void onDestroy(){
        int count = gridViewColors.getCount();
        for(int i=0; i < count; i++){            
            ImageView child = (ImageView)gridViewColors.getChildAt(i);
            if(child != null){
                child.getDrawable().setCallback(null);
            }
        }
	 }
	
	void initFlag(){
		if (ArrDrawable==null){
			// 기본 배경
			ArrDrawable = new int[15];
		    ArrDrawable[0] = R.drawable.background_001;
		    ArrDrawable[1] = R.drawable.background_002;
		    ArrDrawable[2] = R.drawable.background_003;
		    ArrDrawable[3] = R.drawable.background_004;
		    ArrDrawable[4] = R.drawable.background_005;
		    ArrDrawable[5] = R.drawable.background_006;
        	ArrDrawable[6] = R.drawable.background_007;
        	ArrDrawable[7] = R.drawable.background_008;
        	ArrDrawable[8] = R.drawable.background_009;
        	ArrDrawable[9] = R.drawable.background_010;
		    ArrDrawable[10] = R.drawable.background_011;
		    ArrDrawable[11] = R.drawable.background_012;
		    ArrDrawable[12] = R.drawable.background_013;
		    ArrDrawable[13] = R.drawable.background_014;
		    ArrDrawable[14] = R.drawable.background_015;
		}
		    // Every decode shares these options: inSampleSize 2 halves each dimension, so a
		    // 1000x800 image decodes as 500x400, and ARGB_4444 stores two bytes per pixel.
		    options = new BitmapFactory.Options();
			options.inSampleSize=2;
	        options.inDither=false;
	        options.inPurgeable=true;
	        options.inInputShareable=true;
	        options.inPreferredConfig=Bitmap.Config.ARGB_4444;
	}
	
	BitmapFactory.Options options;
    static Bitmap bgImage;

    
    /**
     * Serves one cell per ArrDrawable entry; getItem and getItemId both return the position
     * itself.
     */
    public class AddImgAdp extends BaseAdapter {
		int GalItemBg;
		private Context context;

		public AddImgAdp(Context c) {
			context = c;
		}
		
		public int getCount() {
			return ArrDrawable.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
		    ImageView iView = new ImageView(context);
		    
				if(convertView == null){
					iView = new ImageView(context);
	                iView.setLayoutParams(new AbsListView.LayoutParams(deviceWidth/4, deviceHeight/5));
	                iView.setScaleType(ImageView.ScaleType.FIT_XY);
	                iView.setPadding(10, 10, 10, 10);} 
				else { iView = (ImageView) convertView; }     
				// The resource is decoded again on every call, including for recycled views, and
				// the result also replaces the static bgImage.
				bgImage=BitmapFactory.decodeResource(context.getResources(), ArrDrawable[position], options);                
				iView.setImageBitmap(bgImage);
                return iView;
		    }       
     }
    
   
	
	
}
