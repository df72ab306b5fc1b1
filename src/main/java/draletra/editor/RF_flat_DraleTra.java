/*
 * Runs the font-making menu: it offers to resume an unfinished font or start a new one, opens the
 * font manager and TTF screens, and shows a notice with a web link in place of the retired TTF
 * market. Resuming and starting fresh both go through the shared "draletra_dethpencil"
 * preferences. intermediateSaveFont records the name, language, temp file path and progress there
 * and sets IntermediateFontSaveExist. loadIntermediateSavedFont reads them back to pick the
 * editor, and initSavedData clears them and deletes the temp file. A new font starts in
 * showGetNewFontNameDlg, which rejects names already used by .rfb files in the Korean, English and
 * Japanese font directories.
 */
package draletra.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;

import draletra.editor.data.C;
import draletra.editor.data.GlyphArray;
import draletra.editor.module.F;
import draletra.editor.module.GlyphInfoArray;

public class RF_flat_DraleTra extends Activity {
    /**
     * The activity itself, kept as a Context for the dialogs, preferences and intents built inside
     * anonymous listeners.
     */
    private Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rf_flat_mm_draletra);
        // When "DirectlyStartMakeFont" is true, font making starts straight away, as by its button:
        // an intermediate save is offered first, since the editors would resume it over a new name.
        Intent intent = getIntent();
        if (intent.getBooleanExtra("DirectlyStartMakeFont", false))
            mOnClick(findViewById(R.id.btn_RF_makeRFB));
    }

    /**
     * Click handler shared by the menu views; each action has a button, an icon and a text view
     * whose ids share one case, so tapping any of the three does the same thing.
     */
    public void mOnClick(View v) {
        // The "draletra_dethpencil" preferences are shared with initSavedData,
        // loadIntermediateSavedFont and intermediateSaveFont. The flag is read on each click, so
        // it reflects saves made in other screens.
        SharedPreferences pref = context.getSharedPreferences("draletra_dethpencil", Activity.MODE_PRIVATE);
        boolean IntermediateFontSaveExist = pref.getBoolean("IntermediateFontSaveExist", false);

        int id = v.getId();
        switch (id) {
            case R.id.btn_RF_makeRFB:
            case R.id.icon_RF_makeRFB:
            case R.id.tv_RF_makeRFB: {
                // With a saved font, the user chooses between resuming it and discarding it;
                // without one, the name dialog opens at once.
                if (IntermediateFontSaveExist) {
                    new AlertDialog.Builder(context)
                            .setMessage(context.getString(R.string.question4subsequentWriting))

                            .setPositiveButton(context.getString(R.string.ClickToSubsequentWriting), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Resumes in the editor recorded for the saved font, or in
                                    // ModifyJong if that step was left unfinished.
                                    loadIntermediateSavedFont();
                                }
                            })

                            .setNegativeButton(context.getString(R.string.ClickToNewWritingAfterDelete), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clears the saved progress and deletes its temp file first,
                                    // so the new font starts with IntermediateFontSaveExist false
                                    // and no stored language, direction or path.
                                    initSavedData(context);
                                    showGetNewFontNameDlg();
                                }
                            })
                            .show();
                } else {
                    showGetNewFontNameDlg();
                }
            }
            break;

            case R.id.btn_RF_manageRFB:
            case R.id.tv_RF_manageRFB:
            case R.id.icon_RF_manageRFB:
                startActivity(new Intent(context, MyFont.class));
                break;


            case R.id.btn_RF_makeTTF:
            case R.id.icon_RF_makeTTF:
            case R.id.tv_RF_makeTTF: {
                Intent intent = new Intent(context, SelectFont.class);
                startActivity(intent);
            }
            break;


            case R.id.btn_RF_marketTTF:
            case R.id.icon_RF_marketTTF:
            case R.id.tv_RF_marketTTF: {

                // The dialog explains that TTF sales here have stopped, and its positive button
                // opens the web shop in a browser through ACTION_VIEW.
                new AlertDialog.Builder(context)
                        .setMessage("현재 모바일의 TTF 마켓을 통한 폰트 판매는 중단되었습니다. 이전에 TTF 폰트를 판매하신 분들은 리얼폰트 아이디와 함께 support@mail.example 으로 연락 바랍니다. 확인 버튼을 누르시면 현재 운영중인 리얼폰트 폰트 쇼핑몰로 이동합니다.")
                        .setPositiveButton("리얼폰트 홈페이지 열기", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.fontshop.example"));
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("돌아가기", new DialogInterface.OnClickListener() {
                            // Empty listener: the dialog dismisses itself and nothing else
                            // happens.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();

            }
            break;

        }
    }

    /**
     * Builds and shows the new-font dialog: it gathers the names already taken, preselects the
     * language radio button, gives live feedback on the typed name and, on OK, opens the editor
     * for the chosen language with that name.
     */
    public void showGetNewFontNameDlg() {

        // Taken names pooled from all three language directories; read by both the watcher and the
        // OK handler, hence final.
        final ArrayList<String> fileNameList = new ArrayList<String>();


        final FilenameFilter onlyrfb = new FilenameFilter() {
            @Override
            public boolean accept(File dirname, String name) {
                return (name.endsWith(".rfb"));
            }
        };


        File dir = new File(C.FONT_DIR_KO);
        Log.v("FontLog", "C.FONT_DIR_KO : " + C.FONT_DIR_KO);
        // listFiles returns null for a missing directory, and Arrays.toString then logs "null"
        // instead of throwing.
        Log.v("FontLog", "dir length: " + Arrays.toString(dir.listFiles()));

        // Collect existing font names (file name without the last "_" part)
        String[] list = dir.list(onlyrfb);
        String[] tmpStr;
        // dir.list returns null when the directory is missing or unreadable, so the loop then runs
        // zero times.
        for (String str : list != null ? list : new String[0]) {
            // Everything before the last "_" is kept and rejoined with "_": "my_font_3.rfb" splits
            // into my, font, 3.rfb and gives "my_font"; a file with no "_" such as "abc.rfb" gives
            // n = 1 and adds the empty string.
            tmpStr = str.split("_");
            int n = tmpStr.length;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < n - 1; i++)
                sb.append(i > 0 ? "_" : "").append(tmpStr[i]);
            fileNameList.add(sb.toString());
        }


        // Same extraction for the English directory; because names are pooled, a name used in any
        // language is rejected for all.
        dir = new File(C.FONT_DIR_ENG);

        list = dir.list(onlyrfb);
        for (String str : list != null ? list : new String[0]) {
            tmpStr = str.split("_");
            int n = tmpStr.length;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < n - 1; i++)
                sb.append(i > 0 ? "_" : "").append(tmpStr[i]);
            fileNameList.add(sb.toString());
        }

        // Same again for the Japanese directory.
        dir = new File(C.FONT_DIR_JA);

        list = dir.list(onlyrfb);
        for (String str : list != null ? list : new String[0]) {
            tmpStr = str.split("_");
            int n = tmpStr.length;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < n - 1; i++)
                sb.append(i > 0 ? "_" : "").append(tmpStr[i]);
            fileNameList.add(sb.toString());
        }


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dlg_getnewfontname, null);

        final TextView tvFeedback = (TextView) dialogView.findViewById(R.id.tvFeedback);
        final RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.radioGroup);
        // Preselects the button for the current language code; any other code leaves the group as
        // the layout sets it.
        int language_code = F.getLangCode(context);
        switch (language_code) {
            case F.LANG_KO:
                radioGroup.check(R.id.radioBtnKo);
                break;
            case F.LANG_ENG:
                radioGroup.check(R.id.radioBtnEng);
                break;
            case F.LANG_JA:
                radioGroup.check(R.id.radioBtnJa);
                break;
        }

        final EditText editText = (EditText) dialogView.findViewById(R.id.editText);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                String fontName = s.toString();
                // A name is valid when it is not empty, not already taken and does not contain
                // "rf_default_"; the OK handler repeats this exact test, so both must change
                // together.
                boolean flag = (!fileNameList.contains(fontName)
                        && fontName.length() != 0 && !fontName.contains("rf_default_"));
                if (flag) {
                    tvFeedback.setText(context.getString(R.string.valid_font_name));
                } else {
                    tvFeedback.setText(context.getString(R.string.invalid_font_name));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        // Setting the text after the watcher is attached runs afterTextChanged once, so the
        // feedback starts with the invalid-name message for the empty field.
        editText.setText("");

        new AlertDialog.Builder(context)
                .setTitle(R.string.New)
                .setView(dialogView)
                .setPositiveButton(context.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                String tmpStr = editText.getText().toString();
                                // Checked again here because the OK button closes the dialog
                                // whatever the feedback text says.
                                boolean flag = (!fileNameList.contains(tmpStr)
                                        && tmpStr.length() != 0 && !tmpStr
                                        .contains("rf_default_"));

                                if (flag) {
                                    Class<?> cls = null;
                                    // Maps the checked language button to its editor;
                                    // radioBtnKoSimple selects MakeSimple, which the preselection
                                    // above never picks.
                                    switch (radioGroup.getCheckedRadioButtonId()) {
                                        case R.id.radioBtnEng: {
                                            cls = MakeEng.class;
                                        }
                                        break;
                                        case R.id.radioBtnKoSimple: {
                                            cls = MakeSimple.class;
                                        }
                                        break;
                                        case R.id.radioBtnKo: {
                                            cls = MakeFont.class;
                                        }
                                        break;
                                        case R.id.radioBtnJa: {
                                            cls = MakeJa.class;
                                        }
                                    }
                                    Intent i = new Intent(context, cls);
                                    // A brand-new font gets makingState 0 together with its name.
                                    i.putExtra("fontName", tmpStr);
                                    i.putExtra("makingState", 0);
                                    startActivity(i);
                                } else {
                                    // Invalid names only show a toast; the dialog has already
                                    // closed, so the user must reopen it.
                                    Toast.makeText(context,
                                            context.getString(R.string.invalid_font_name), Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }

                        }
                )
                .show();

    }

    /**
     * Clears every intermediate-save key and deletes the temp font file so the next font starts
     * fresh; static so other screens can call it with their own Context.
     */
    static public void initSavedData(Context context) {
        SharedPreferences pref = context.getSharedPreferences("draletra_dethpencil", Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean("IntermediateFontSaveExist", false);
        ed.remove("savedDirectionIdx");
        // The previous language decides which extra keys exist: only non-Korean saves store
        // savedMakingState and only Japanese saves store savedJpInfo_pos, matching what
        // intermediateSaveFont writes.
        int lang_code = pref.getInt("savedFontLanguageCode", F.LANG_KO);
        if (lang_code != F.LANG_KO) {
            ed.remove("savedMakingState");
            if (lang_code == F.LANG_JA) ed.remove("savedJpInfo_pos");
        }
        ed.putInt("savedFontLanguageCode", F.LANG_KO);
        String fontFilePath = pref.getString("savedFontFilePath", null);
        // The temp file is deleted before its path key is cleared, since afterwards nothing
        // records where it was; a failed delete is ignored.
        if (fontFilePath != null) new File(fontFilePath).delete();
        // true means no pending ModifyJong step, so loadIntermediateSavedFont would go straight to
        // the language editor.
        ed.putBoolean("bFinishedModifyJong", true);
        // Putting null for a SharedPreferences string removes the key, so later getString calls
        // return their default.
        ed.putString("savedFontFilePath", null);
        ed.putString("finishedFontFilePath", null);
        // commit writes synchronously, so the reset is stored before the caller goes on to start a
        // new font.
        ed.commit();
    }

    /**
     * Resumes the saved font: the stored language picks MakeFont, MakeEng or MakeJa, with Korean
     * as the default when none was saved, unless bFinishedModifyJong is false, in which case
     * ModifyJong opens with the path stored under fontFilePath4ModifyJong.
     */
    public void loadIntermediateSavedFont() {
        SharedPreferences pref = context.getSharedPreferences("draletra_dethpencil", Activity.MODE_PRIVATE);
        int langCode = pref.getInt("savedFontLanguageCode", F.LANG_KO);
        String fontFilePath = pref.getString("fontFilePath4ModifyJong", null);
        boolean bFinishedModifyJong = pref.getBoolean("bFinishedModifyJong", true);
        Class<?> cls = null;
        switch (langCode) {
            case F.LANG_KO:
                cls = MakeFont.class;
                break;
            case F.LANG_ENG:
                cls = MakeEng.class;
                break;
        }
        switch (langCode) {
            case F.LANG_JA:
                cls = MakeJa.class;
                break;
        }

        Intent i;
        if (!bFinishedModifyJong) {
            i = new Intent(context, ModifyJong.class);
            i.putExtra("fontFilePath", fontFilePath);
        }
        else {
            // The editor starts with no extras here, unlike a new font, which gets fontName and
            // makingState.
            i = new Intent(context, cls);
        }
        context.startActivity(i);
    }


    // Stores the in-progress font state in preferences and saves the glyphs to a temporary file
    public static void intermediateSaveFont(Context context, int lang_code, String fontName, File fontFile, int directionIdx, int makingState, int savedJpInfo_pos, GlyphInfoArray mGlyphInfoArray_forSaveMid, GlyphArray mGlyphArray) {
        SharedPreferences pref = context.getSharedPreferences("draletra_dethpencil", Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        // A null savedFontFilePath marks the first save of this font: only then are name,
        // language, temp path, the existence flag and, for non-Korean fonts, the making state
        // recorded; later calls keep those and only refresh the Japanese position and the
        // direction.
        String fp_saved = pref.getString("savedFontFilePath", null);
        if (fp_saved == null) {
            ed.putString("savedFontName", fontName);

            ed.putInt("savedFontLanguageCode", lang_code);
            // An .rfb target gets "_tmp" appended so the real font file is not overwritten:
            // "/fonts/Name_1.rfb" becomes "/fonts/Name_1.rfb_tmp"; any other path is used as
            // given.
            ed.putString("savedFontFilePath", (fontFile.getAbsolutePath().endsWith(".rfb") ? new File(fontFile.getAbsolutePath() + "_tmp") : fontFile).getAbsolutePath());
            ed.putBoolean("IntermediateFontSaveExist", true);
            if (lang_code != F.LANG_KO) {
                ed.putInt("savedMakingState", makingState);
            }
        }
        if (lang_code == F.LANG_JA) {
            // Written on every call for Japanese fonts, so the latest position wins.
            ed.putInt("savedJpInfo_pos", savedJpInfo_pos);
        }
        // Stored one higher than given: directionIdx 4 is saved as 5.
        ed.putInt("savedDirectionIdx", directionIdx + 1);
        ed.commit();
        // The target path is read back from preferences, so on later calls it is the one recorded
        // at the first save, not fontFile.
        mGlyphInfoArray_forSaveMid.SaveFont(mGlyphArray, pref.getString("savedFontFilePath", null), false);
    }

}
