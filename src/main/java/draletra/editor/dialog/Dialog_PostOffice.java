/*
 * Address search dialog: the user types a query, PostOfficeUtil runs the search and returns rows
 * through searchListener, which hides the keyboard, swaps in the new rows and refreshes the list.
 * Tapping a row passes its first two columns, as postal number and address, to onSelect and
 * closes. Twelve buttons show recent searches supplied by the caller; tapping one hands its split
 * fields and index to onClick and closes, and that button table is hidden once a new search is
 * sent.
 */
package draletra.editor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import draletra.editor.R;
import draletra.editor.module.PostOfficeUtil;

public class Dialog_PostOffice extends Dialog {
    private Context context;
    private OnSelectListener listener;

    private EditText etSearch;
    private Button btnSearch, btnRecentSearchList[];
    private ListView lvPostalNum;

    private PostOfficeUtil util;
    /**
     * Result rows; each needs at least two elements, since the item click reads indices 0 and 1
     * and the list shows index 1. Each search result replaces the whole list rather than
     * appending.
     */
    private ArrayList<String[]> data;
    private ArrayList<String> recentSearchList;
    private Adapter adapter;

    public Dialog_PostOffice(Context context, ArrayList<String>recentSearchList, OnSelectListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.recentSearchList = recentSearchList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_postoffice);
        setTitle("주소검색");

        // searchListener is a field initializer, so it already exists by the time onCreate passes
        // it here.
        util = new PostOfficeUtil(context, searchListener);
        // Starts empty so the list shows no rows until the first search returns.
        data = new ArrayList<String[]>();
        adapter = new Adapter();

        etSearch = (EditText) findViewById(R.id.etSearch);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        lvPostalNum = (ListView) findViewById(R.id.lvPostalNum);
        btnRecentSearchList = new Button[12];
        setRecentSeachListButton();

        lvPostalNum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String[] row = data.get(i);
                listener.onSelect(row[0], row[1]);
                dismiss();
            }
        });
        lvPostalNum.setAdapter(adapter);

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = etSearch.getText().toString();

                util.search(text);
                // The recent-search buttons are hidden as soon as a search is sent, before any
                // result arrives, and nothing in this dialog shows them again.
                findViewById(R.id.tblRecentSearchButton).setVisibility(View.GONE);
	        }
        });
    }

    /**
     * Fills the twelve recent-search buttons in order: the first recentSearchList.size() get the
     * text before the first '^' of their entry and a click listener, the rest get a dotted
     * placeholder and no listener. Button ids are computed as recentSearchList_0 + i, so this
     * relies on the twelve ids being consecutive.
     */
    private void setRecentSeachListButton() {
    	// set Text & Click Listener
    	int i;
    	for (i = 0; i < recentSearchList.size(); i++) {
    		// The caret is escaped because split takes a regex; an entry "A^B^C" gives
    		// {"A","B","C"}, and the whole array, not just the label, goes to onClick.
    		final String[] compareData = recentSearchList.get(i).split("\\^");

    		btnRecentSearchList[i] = (Button) findViewById(R.id.recentSearchList_0 + i);
    		btnRecentSearchList[i].setText(compareData[0]);

    		final int final_RecentSearchList_Index = i;
	        btnRecentSearchList[i].setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	            	listener.onClick(compareData, final_RecentSearchList_Index);
	                dismiss();
	        	}
	        });
    	}

    	// set Default - dot(.)
    	for (; i < 12; i++) {
    		btnRecentSearchList[i] = (Button) findViewById(R.id.recentSearchList_0 + i);
    		btnRecentSearchList[i].setText(".        .");
    	}
    }

    private PostOfficeUtil.OnSearchListener searchListener = new PostOfficeUtil.OnSearchListener() {
        @Override
        public void OnSearch(ArrayList<String[]> data) {
            // The keyboard is closed using the search field's window token before the results are
            // shown.
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etSearch.getApplicationWindowToken(), 0);

            Dialog_PostOffice.this.data = data;
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Reads data directly, so replacing that field and calling notifyDataSetChanged is enough to
     * refresh; each getView call inflates a new row view instead of reusing convertView.
     */
    private class Adapter extends BaseAdapter {
        private LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override public int getCount() { return data.size(); }
        @Override public Object getItem(int position) { return data.get(position); }
        @Override public long getItemId(int position) { return position; }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) inflater.inflate(R.layout.postoffice_list_item, null);
            tv.setText(data.get(position)[1]);
            return tv;
        }
    }

    /**
     * onSelect serves search result rows and onClick serves recent-search buttons; the dialog
     * dismisses itself after either call.
     */
    public interface OnSelectListener {
        public void onSelect(String postalNum, String addr);
        public void onClick(String compareData[], int finalSearchListIndex);
    }
}
