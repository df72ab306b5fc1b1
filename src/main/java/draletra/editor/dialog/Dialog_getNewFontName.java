/*
 * Asks for a new font name and a language, then starts the matching font-making activity. onCreate
 * collects the names of the existing .rfb files from the Korean, English and Japanese font
 * folders. A text watcher checks each edit against that list and updates a feedback label and the
 * isValid flag. OK starts MakeEng, MakeFont or MakeJa, depending on the checked radio button, with
 * the name and making state 0, then closes the dialog.
 */
package draletra.editor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import draletra.editor.MakeEng;
import draletra.editor.MakeFont;
import draletra.editor.MakeJa;
import draletra.editor.R;
import draletra.editor.data.C;
import draletra.editor.module.F;

public class Dialog_getNewFontName extends Dialog{
  private Button btnOk;
  private EditText editText;
  private Context context;
  private RadioGroup radioGroup;
  private TextView tvFeedback;
  /**
   * Result of the last check made by the text watcher. OK uses it as a shortcut and re-checks the
   * name only when it is false.
   */
  private boolean isValid;
  /**
   * Existing font base names from all three language folders together, so a name taken in any one
   * language is rejected for every language.
   */
  private ArrayList<String> fileNameList;
  
  
  public Dialog_getNewFontName(Context context) {
    super(context);
    this.context=context;    
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dlg_getnewfontname);

    this.setTitle(R.string.New);
    this.fileNameList=new ArrayList<>();
    FilenameFilter nameFilter=new FilenameFilter() {
      @Override
      public boolean accept(File dir, String filename) {
        // Only files ending in ".rfb" count as existing fonts.
        return filename.endsWith(".rfb");
      }
    };
    String fileNamesKo[]=new File(C.FONT_DIR_KO).list(nameFilter);
    for(String str:fileNamesKo!=null ? fileNamesKo : new String[0]) {
      // The stored name drops the last "_"-separated part and keeps the underscores of the rest.
      // "my_font_3.rfb" gives "my_font", and a file name with no "_" adds "". A missing folder adds nothing.
      String names[]=str.split("_");
      int numNames=names.length;
      StringBuilder afterStr=new StringBuilder();
      for(int i=0;i<numNames-1;i++) {
        afterStr.append(i>0 ? "_" : "").append(names[i]);
      }
      this.fileNameList.add(afterStr.toString());
    }
    // Same base-name rule as for the Korean folder, applied to the English folder.
    String fileNamesEn[]=new File(C.FONT_DIR_ENG).list(nameFilter);
    for(String str:fileNamesEn!=null ? fileNamesEn : new String[0]) {
      String names[]=str.split("_");
      int numNames=names.length;
      StringBuilder afterStr=new StringBuilder();
      for(int i=0;i<numNames-1;i++) {
        afterStr.append(i>0 ? "_" : "").append(names[i]);
      }
      this.fileNameList.add(afterStr.toString());
    }
    // Same base-name rule again, applied to the Japanese folder.
    String fileNamesJa[]=new File(C.FONT_DIR_JA).list(nameFilter);
    for(String str:fileNamesJa!=null ? fileNamesJa : new String[0]) {
      String names[]=str.split("_");
      int numNames=names.length;
      StringBuilder afterStr=new StringBuilder();
      for(int i=0;i<numNames-1;i++) {
        afterStr.append(i>0 ? "_" : "").append(names[i]);
      }
      this.fileNameList.add(afterStr.toString());
    }
    this.isValid=false;
    
    initLayout();
  }

  private void initLayout() {
    this.tvFeedback=(TextView) findViewById(R.id.tvFeedback);
    // Preselects the radio button for the app's current language. Any other code leaves the
    // group's selection as the layout sets it.
    this.radioGroup=(RadioGroup) findViewById(R.id.radioGroup);
    // language codes: 1 Korean, 2 English, 4 Japanese
    switch (F.getLangCode(this.context)) {
    case F.LANG_ENG:
      this.radioGroup.check(R.id.radioBtnEng);
      break;
    case F.LANG_KO:
      this.radioGroup.check(R.id.radioBtnKo);
      break;
    case F.LANG_JA:
      this.radioGroup.check(R.id.radioBtnJa);
      break;
    }

    this.editText=(EditText) findViewById(R.id.editText);
    this.editText.addTextChangedListener(new TextWatcher() {      
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
       
      }      
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
      }      
      @Override
      public void afterTextChanged(Editable s) {
        // Runs after every edit. Typing "my_font" when "my_font_3.rfb" exists shows the invalid
        // message and clears isValid.
        if(isValidName(s.toString())) {
          Dialog_getNewFontName.this.tvFeedback.setText(Dialog_getNewFontName.this.context.getString(R.string.valid_font_name));
          Dialog_getNewFontName.this.isValid=true;
        } else {
          Dialog_getNewFontName.this.tvFeedback.setText(Dialog_getNewFontName.this.context.getString(R.string.invalid_font_name));
          Dialog_getNewFontName.this.isValid=false;
        }
      }
    });
    // Setting empty text fires the watcher once, so the dialog opens showing the invalid-name
    // feedback with isValid false.
    this.editText.setText("");
    
    this.btnOk=(Button) findViewById(R.id.btnOk);
    this.btnOk.setOnClickListener(new View.OnClickListener() {      
      @Override
      public void onClick(View v) {
        String strText=Dialog_getNewFontName.this.editText.getText().toString();
        // If the watcher has not marked the name valid, it is checked again here before the
        // activity starts.
        if(Dialog_getNewFontName.this.isValid || isValidName(strText)) {
          Class<?> classActivity=null;
          int radioBtnId=Dialog_getNewFontName.this.radioGroup.getCheckedRadioButtonId();
          if(radioBtnId==R.id.radioBtnEng) {
            classActivity=MakeEng.class;
          } else if(radioBtnId==R.id.radioBtnKo) {
            classActivity=MakeFont.class;            
          } else if(radioBtnId==R.id.radioBtnJa) {
            classActivity=MakeJa.class;
          }
          
          Intent intent=new Intent(Dialog_getNewFontName.this.context,classActivity);
          
          intent.putExtra("fontName",strText);
          // Both the name and a making state of 0 are handed to the chosen activity as extras.
          intent.putExtra("makingState",0);
          Dialog_getNewFontName.this.context.startActivity(intent);
          Dialog_getNewFontName.this.dismiss();
        } else {                    
          Toast.makeText(Dialog_getNewFontName.this.context,
              Dialog_getNewFontName.this.context.getString(R.string.invalid_font_name),Toast.LENGTH_SHORT).show();
        }
      }
    });
  }
  
  /**
   * Rejects an empty name, a name equal to an existing base name, and any name containing
   * "rf_default_". "my_font_3" is accepted even when "my_font_3.rfb" exists, because the list
   * holds "my_font".
   */
  private boolean isValidName(String strText) {
    if(this.fileNameList.contains(strText) || strText.length()==0 
        || strText.contains("rf_default_")) {
      return false;
    }
    return true;
  }
  
}
