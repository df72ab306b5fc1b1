/*
 * Shows a swipeable tutorial whose pages are chosen by the launching intent's "type" extra.
 * onCreate fills the static page list first and only then attaches the adapter, because the
 * adapter reads its page count and its fragments from that list. The adapter builds one
 * TutorialFragment per position and hands it the page's text, image, link flag and button type.
 * Each fragment draws itself from those values and handles its own buttons: the arrows step the
 * shared static pager left or right, and the other buttons start an outside action.
 */
package draletra.editor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import draletra.editor.data.Page;
import draletra.editor.module.F;

public class TutorialViewPagerActivity extends FragmentActivity {
	/**
	 * Tutorial kinds compared against the intent's "type" extra. TUTORIAL_ADJUST yields the
	 * nine-page set and TUTORIAL_A4 the three-page set.
	 */
	private final int TUTORIAL_ADJUST = 1001;
	private final int TUTORIAL_A4 = 1002;
	int tutorType = TUTORIAL_ADJUST;
	private int mType;
	/**
	 * Static so the static fragment class can pass it to F's email helpers in onClick. It holds
	 * the activity from the latest onCreate.
	 */
	public static Context context;
	
	private static TutorialPagerAdapter tutorialPagerAdapter;
	/**
	 * Static so fragments can move this pager and read the page count without a reference to the
	 * activity.
	 */
	private static ViewPager mViewPager;
	private static ArrayList<Page> mPages;
	/**
	 * Index of the page shown; the left and right buttons take it from the pager first, so it
	 * follows swipes and does not carry over from an earlier launch.
	 */
	static int mCurrentIndex;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rf_flat_mm_adjust);
		context = this;
		Intent i = getIntent();
		// With no "type" extra the A4 set is shown, not the field's initial TUTORIAL_ADJUST value.
		tutorType = i.getIntExtra("type", TUTORIAL_A4);
		Log.v("jang","type : " + tutorType);
		
		// Must come before adjustAdapter. Setting the adapter makes the pager ask for the count
		// and the first fragments, and both come from mPages.
		setContent();
		adjustAdapter();
		

	}
	
	

	

	private void adjustAdapter() {
		tutorialPagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.vp_tutorial);
		mViewPager.setAdapter(tutorialPagerAdapter);
	}
	





	/**
	 * Rebuilds mPages from scratch. A type matching neither constant leaves it empty, so the
	 * adapter reports zero pages and nothing is shown.
	 */
	private void setContent() {
		mPages = new ArrayList<Page>();
		
		if ( tutorType == TUTORIAL_ADJUST){
		mPages.add(new Page(R.drawable.tutorial_intro, "",false,0));
		mPages.add(new Page(R.drawable.ifont_1,"아이폰트 사용 시 우측 상단의 MY 탭으로 갑니다.",false,0));
		mPages.add(new Page(R.drawable.ifont_2,"iFont 폴더에 폰트를 넣어놓은 경우 바로 폰트가 보이며, 없는 경우 터치를 통해 폴더를 지정합니다.",false,0));
		mPages.add(new Page(R.drawable.ifont_3,"리얼폰트로 생성된 폰트는 /sdcard/Draletra_Ex/font/ko 에 저장되어 있습니다.",false,0));
		mPages.add(new Page(R.drawable.ifont_4,"하단의 적용 버튼을 누르면 해당 스마트기기를 지원하거나 루팅 된 경우 폰트가 변경됩니다. (루팅 시 재부팅 필요)",false,0));
		mPages.add(new Page(R.drawable.fontfix1,"FontFix 의 경우 영어로 되어 있으며, 우측 하단의 + 를 터치합니다.",false,0));
		mPages.add(new Page(R.drawable.fontfix2,"하단에 바로 내부 저장소가 보이며 화면처럼 폰트가 있는 폴더 또는 Draletra_Ex/font/ko 로 이동합니다.",false,0));
		mPages.add(new Page(R.drawable.fontfix3,"폰트를 선택해서 시스템 폰트를 바꿉니다.",false,0));
		// Only this entry passes true as the third argument, and its last argument is 0 like the
		// rest of this set.
		mPages.add(new Page(R.drawable.link_adjust,"폰트를 직접 적용 하는 방법은 위의 링크를 누르시면 자세하게 확인하실 수 있습니다.",true,0));
		} else if ( tutorType == TUTORIAL_A4) {
		// These three entries pass 1, 2 and 3 as the last argument, one for each download button
		// kind the fragment knows.
		mPages.add(new Page(R.drawable.kakaotogether, ".",false,1));
		mPages.add(new Page(R.drawable.gomtoki,".",false,2));
		mPages.add(new Page(R.drawable.a4_font_sheet,".",false,3));
		}
	}



	/**
	 * Supplies one fragment per entry of mPages and reads the list on every call, so it sees
	 * whatever setContent last stored.
	 */
	private class TutorialPagerAdapter extends FragmentStatePagerAdapter {
		boolean doNotifyDataSetChangedOnce = false;
		
		/**
		 * Position-to-fragment cache. Asking for a position a second time returns the same
		 * instance instead of building a new one.
		 */
		private HashMap<Integer,Fragment> fragments 
		= new HashMap<Integer,Fragment>();
		public TutorialPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			
			if (fragments.containsKey(position)){
				return fragments.get(position);
			}else{
			// A fresh fragment gets all four values before it is returned, because its views read
			// them when they are created.
			TutorialFragment fragment = new TutorialFragment();
			fragment.setText(mPages.get(position).getText());
			fragment.setImage(mPages.get(position).getImage());
			fragment.setLink(mPages.get(position).getLink());
			fragment.setButtonType(mPages.get(position).getBtType());
			fragments.put(position, fragment);
			return fragment;
			}
		}

		@Override
		public int getCount() {
			// Covers the case where setContent has not run yet by reporting no pages.
			if ( mPages == null ) return 0;
			return mPages.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Tells the pager that every item has changed, so a data-set change rebuilds all pages
			// instead of keeping the existing ones.
			return POSITION_NONE;
		}

	}

	/**
	 * The setters must be called before the view is created, because onCreateView and
	 * onActivityCreated read these fields; onCreate takes them back from a saved state.
	 */
	public static class TutorialFragment extends Fragment implements View.OnClickListener{
		/**
		 * With 0 the caption stays and the download row is not touched. With 1, 2 or 3 the caption
		 * is hidden and the matching download button is shown.
		 */
		private int mBtType;
		private String mText;
		private int mImage;
		private boolean mLink;
		private ImageView mImageView;
		private TextView mTextView ;
		private LinearLayout mLinerLayout;

		public void setText(String text) {
			mText = text;
		}

		public void setImage(int image) {
			mImage = image;
		}

		public void setLink(boolean link) {
			mLink = link;
		}
public void setButtonType(int bt){
	mBtType = bt;
}
		// A fragment the system makes again (rotation, a restored process) has none of the
		// setters' values, so they are kept in its saved state.
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putString("text", mText);
			outState.putInt("image", mImage);
			outState.putBoolean("link", mLink);
			outState.putInt("btType", mBtType);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (savedInstanceState != null) {
				mText = savedInstanceState.getString("text");
				mImage = savedInstanceState.getInt("image");
				mLink = savedInstanceState.getBoolean("link");
				mBtType = savedInstanceState.getInt("btType");
			}
		}
/**
 * Steps back one page, clamped at 0. From index 3 it moves to 2; from 0 it stays at 0.
 */
private void PastPage(){
	mCurrentIndex = mViewPager.getCurrentItem();
	mCurrentIndex = mCurrentIndex > 0 ? mCurrentIndex - 1 : 0;
	mViewPager.setCurrentItem(mCurrentIndex);
	Log.v("jang","back , curindex : " +
		mCurrentIndex);
}
/**
 * Steps forward one page, clamped at the last index. With three pages, index 1 goes to 2 and index
 * 2 stays at 2.
 */
private void NextPage(){
	mCurrentIndex = mViewPager.getCurrentItem();
	mCurrentIndex = mCurrentIndex < mPages.size() - 1 ? mCurrentIndex + 1 :
		mPages.size() - 1;
		mViewPager.setCurrentItem(mCurrentIndex);
	Log.v("jang","back , curindex : " +
	mCurrentIndex);
}
		@Override
		public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
			ViewGroup rootView = (ViewGroup) inflater.inflate(
					R.layout.pager_item_tutorial, container, false);
			Log.v("jang","mButtonClick applied");
			Button btnLeft = (Button)rootView.findViewById(R.id.bt_left); 
	        Button btnRight = (Button)rootView.findViewById(R.id.bt_right);
	        Button btnCenter = (Button)rootView.findViewById(R.id.bt_center); 
	        Button btnDownloadEmail =(Button)rootView.findViewById(R.id.bt_download_email);
	        Button btnKakaoLink =(Button)rootView.findViewById(R.id.bt_kakao_link);
	        Button btnDownloadGom =(Button)rootView.findViewById(R.id.bt_download_gom);  
	        // All six buttons share this fragment's onClick, which tells them apart by view id.
	        btnDownloadEmail.setOnClickListener(this);
	        btnKakaoLink.setOnClickListener(this);
	        btnDownloadGom.setOnClickListener(this);
	        btnLeft.setOnClickListener(this);
	        btnRight.setOnClickListener(this);
	        btnCenter.setOnClickListener(this);
	        if ( mLink ) btnCenter.setVisibility(View.VISIBLE);
	        else btnCenter.setVisibility(View.GONE);
			mImageView = (ImageView) rootView.findViewById(R.id.iv_viewpager);
			mTextView = (TextView) rootView.findViewById(R.id.tv_viewpager);
			mLinerLayout = (LinearLayout) rootView.findViewById(R.id.ll_download);
			// Any positive button type swaps the caption for the download row. The checks below
			// then make visible the one button that type selects.
			if ( mBtType > 0) {
			  mTextView.setVisibility(View.GONE);
			  mLinerLayout.setVisibility(View.VISIBLE);
			}
			if ( mBtType == 1){
			  btnKakaoLink.setVisibility(View.VISIBLE);
			}
			if ( mBtType == 2){
			  btnDownloadGom.setVisibility(View.VISIBLE);
			}
			if ( mBtType == 3){
			  btnDownloadEmail.setVisibility(View.VISIBLE);
			}


			return rootView;
		}
@Override
public void onClick(View v) {
	Log.v("jang","mButtonClick");
	 // Download cases call F with the static activity context. The arrows move the shared pager.
	 // The last two cases open web addresses through the system view action.
	 switch (v.getId()) {	
     case R.id.bt_download_gom:
     	F.sendEmailWithGom(context);
    	 break;  
     case R.id.bt_download_email:
         F.sendEmailWithSheet(context);
         Log.v("jang","mButtonClick5");
         break;
     case R.id.bt_left: 
     	PastPage();
         break;
     case R.id.bt_right: 
     	NextPage();
    	 break;
     case R.id.bt_kakao_link: 
         Intent tutor_kakaolink = new Intent("android.intent.action.VIEW");
	     tutor_kakaolink.setData(Uri.parse("https://together.kakao.com/10th/changes"));
	     startActivity(tutor_kakaolink);
   	 break;
     case R.id.bt_center: 
         Intent tutor_videolink = new Intent("android.intent.action.VIEW", 
    		 Uri.parse("https://tutorial.example/font-apply")); 
         startActivity(tutor_videolink);
        	 break;  
   	 default:
   		 break;
   }
}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// Runs after onCreateView, so the views found there already exist. The image is
			// applied as the view's background, not as its source.
			mTextView.setText(mText);
			mImageView.setBackgroundResource(mImage);

		}
	}
}
