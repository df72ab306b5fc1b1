/*
 * Loads a font file into the static glyphs array and shows a sample string at a screen-dependent
 * scale. The user can then move or resize the third stroke group (the jong) of the sample
 * syllables, and finally save the font. glyphs is the master copy: each edit changes it and
 * rebuilds cpglyphs, a clone shrunk by fontSize that FontView draws. initEditorToolView puts the
 * first character of currentText into an EditorTool, whose drags come back through keyUpHandler.
 * strMode picks the sample text and the translate or resize method, and the next button steps
 * through single, double and group 7 before saving on a background thread.
 */
package draletra.editor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.io.File;
import java.util.ArrayList;

import draletra.editor.data.Glyph;
import draletra.editor.data.GlyphArray;
import draletra.editor.dialog.DialogImage;
import draletra.editor.firebase.FirebaseUtil;
import draletra.editor.module.EditorTool;
import draletra.editor.module.F;
import draletra.editor.module.FontView;
import draletra.editor.module.GlyphArrange;
import draletra.editor.module.GlyphInfoArray;
import draletra.editor.module.UnicodeChar;

public class ModifyJong extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    Context context = this;
    private EditorTool et;
    private FontView fv;
    private File fontFile;
    private Handler keyUpHandler;
    private RadioGroup rg;

    private String currentText, singleJongText, doubleJongText, group7JongText;
    private int strMode, mode;

    private ArrayList<GlyphArray> dispText = new ArrayList<GlyphArray>();
    /**
     * Display copy of glyphs scaled by fontSize, rebuilt after every change so that scaling never
     * touches the master glyphs. Being static, it is shared by every instance of this activity.
     */
    private static GlyphArray cpglyphs;
    /**
     * Glyphs of the one syllable shown in the editor, at fontSize times 15.
     */
    private static GlyphArray edit_cpglyphs;
    /**
     * Overwritten in onCreate from the screen width before any drawing, so this initial value only
     * matters until then.
     */
    private static double fontSize = 0.06;
    private static float fontWidth = 3;
    /**
     * Master glyphs in font units; every move, resize and the final save work on this array.
     */
    private static GlyphArray glyphs = new GlyphArray();
    /**
     * Editor-space origins of the jong before and after a drag, read by keyUpHandler when a
     * message arrives.
     */
    public static int currentJongOrgX, currentJongOrgY, movedJongOrgX, movedJongOrgY;

    private int differenceJongOrgX, differenceJongOrgY;

    private Glyph writtenGlyph = new Glyph();
    private Glyph editedGlyph = new Glyph();

    private GlyphInfoArray ga = null;

    /**
     * mode selects between dragging in the editor and the size buttons.
     */
    private final int MODE_MOVE_SYL = 2, MODE_SCALE = 3;
    /**
     * strMode values are only compared for equality, so their numbers carry no order.
     */
    private final int STRMODE_SINGLE_JONG = 1;
    private final int STRMODE_DOUBLE_JONG = 11;
    private final int STRMODE_GROUP_7_JONG = 2;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atvy_new_modifyjong);

        Intent intent = getIntent();
        mode = MODE_MOVE_SYL;
        strMode = STRMODE_SINGLE_JONG;

        // 받은 값으로 set
        String fontFilePath = intent.getStringExtra("fontFilePath");
        // The caller must pass fontFilePath, since new File throws NullPointerException on a null
        // path.
        fontFile = new File(fontFilePath);

        singleJongText = "\uac01\uac04\uac07\uac08\uac10\uac11\uac13\uac15\uac16\uac17\uac18\uac19\uac1a\uac1b\uac02\uac14";
        doubleJongText = "\uac03\uac05\uac06\uac09\uac0a\uac0b\uac0c\uac0d\uac0e\uac0f\uac12";
        group7JongText = "\uace1\uace4\uace7\uace8\uacf0\uacf1\uacf3\uacf5\uacf6\uacf7\uacf8\uacf9\uacfa\uacfb\uace2\uacf4";
        currentText = singleJongText;

        WindowManager windowManager= (WindowManager)getSystemService(WINDOW_SERVICE);
        // 화면에 표시될 글씨 설정 : 단말 가로 길이 기준
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        // Example: a 600 px wide screen falls into the third branch, giving fontSize 0.08 and
        // stroke width 4.
        if(screenWidth <= 320) {
            fontSize = 0.04;
            fontWidth = (float) 2.0;
        }
        else if(screenWidth <= 480) {
            fontSize = 0.06;
            fontWidth = (float) 3.0;
        }
        else if(screenWidth <= 720) {
            fontSize = 0.08;
            fontWidth = (float) 4.0;
        }
        else if(screenWidth > 720) {
            fontSize = 0.1;
            fontWidth = (float) 5.0;
        }

        findViewById(R.id.btn_new_modifyjong_prev).setOnClickListener(this);
        findViewById(R.id.btn_new_modifyjong_next).setOnClickListener(this);
        findViewById(R.id.btn_new_modifyjong_prev).setVisibility(View.INVISIBLE);

        ga = new GlyphInfoArray(context);

        // Fills glyphs from the file on the UI thread, before any display copy is made.
        ga.LoadFont(glyphs, fontFile.getAbsolutePath());

        // Cloning before Resize keeps the master glyphs in font units.
        cpglyphs = glyphs.clone();
        cpglyphs.Resize(fontSize);

        // FontView 설정
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_new_modifyjong_view);

        LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        fv = new FontView(ModifyJong.this);
        fv.setFontStrokeWidth(fontWidth);
        fv.setHeightSize(1.1);
        fv.setCardWidth(windowManager.getDefaultDisplay().getWidth());
        fv.setBackgroundColor(0x44E0C980);

        ll.addView(fv, ll_params);
        fv.printText(cpglyphs, currentText);

        // Example: current origin (100,200) and moved origin (110,190) move the jong by (10,-10) as
        // the editor shows it. The redraw runs in every mode, not only the move mode.
        keyUpHandler = new Handler() {
            // Example: with fontSize 0.08 the divisor is 1.2, so a 12 px drag becomes 10 units and
            // an 11 px drag becomes 9, because the int cast truncates.
            public void handleMessage(Message message) {
                super.handleMessage(message);

                if (mode == MODE_MOVE_SYL) {
                    // The editor shows the syllable at fontSize * 15 (initEditorToolView), so the drag
                    // is scaled back to font units.
                    differenceJongOrgX = (int) ((movedJongOrgX - currentJongOrgX) / (fontSize * 15));
                    differenceJongOrgY = (int) ((movedJongOrgY - currentJongOrgY) / (fontSize * 15));

                    // 글자 종류에 따라 종성 이동
                    if (strMode == STRMODE_SINGLE_JONG)
                        glyphs.Jong1Trans(differenceJongOrgX, differenceJongOrgY);
                    else if (strMode == STRMODE_DOUBLE_JONG)
                        glyphs.doubleJongTrans(differenceJongOrgX, differenceJongOrgY);
                    else if (strMode == STRMODE_GROUP_7_JONG)
                        glyphs.Jong2Trans(differenceJongOrgX, differenceJongOrgY);
                }

                cpglyphs = glyphs.clone();
                cpglyphs.Resize(fontSize);
                fv.printText(cpglyphs, currentText);
                fv.invalidate();
            }
        };
        // keyUpHandler has to exist by now, because initEditorToolView hands it to the new
        // EditorTool.
        initEditorToolView();

        rg = (RadioGroup) findViewById(R.id.radiogroup);
        rg.setOnCheckedChangeListener(this);
        findViewById(R.id.btn_modify_viewfont_height_sizedec).setOnClickListener(this);
        findViewById(R.id.btn_modify_viewfont_height_sizeinc).setOnClickListener(this);
        findViewById(R.id.btn_modify_viewfont_width_sizedec).setOnClickListener(this);
        findViewById(R.id.btn_modify_viewfont_width_sizeinc).setOnClickListener(this);
        findViewById(R.id.Rlayout_editorTool_view).setVisibility(View.VISIBLE);
        // The layout starts in move mode to match mode set earlier, with the resize buttons
        // hidden.
        findViewById(R.id.lLayout_resizeGlyph).setVisibility(View.INVISIBLE);
    }

    private void changeMode() {
        switch (strMode) {
            case STRMODE_SINGLE_JONG:
                currentText = singleJongText;
                break;
            case STRMODE_DOUBLE_JONG:
                currentText = doubleJongText;
                break;
            case STRMODE_GROUP_7_JONG:
                currentText = group7JongText;
                break;
        }
        // Only the sample text changes here, so the existing cpglyphs are reprinted without a
        // rebuild.
        fv.printText(cpglyphs, currentText);
        fv.invalidate();

        // 선택된 글자에 관해 editortool_view를 초기화해야 한다.
        initEditorToolView();
    }

    public void onClick(View v) {
        int i = v.getId();
        // Both factors default to 1.0, so clicks that are not size buttons leave the shape
        // unchanged if they reach the scale block.
        double verticalSize = 1.0, horizonSize = 1.0;

        if (i == R.id.btn_new_modifyjong_next) {
            if (strMode == STRMODE_SINGLE_JONG) {
                findViewById(R.id.btn_new_modifyjong_prev).setVisibility(View.VISIBLE);
                strMode = STRMODE_DOUBLE_JONG;
                changeMode();
            } else if (strMode == STRMODE_DOUBLE_JONG) {
                strMode = STRMODE_GROUP_7_JONG;
                changeMode();
            } else {
                // 글자 완성이 끝날 때
                final ProgressDialog progressDlg = ProgressDialog.show(context, null, context.getString(R.string.wait));
                // Handler
                final Handler mHandler = new Handler(new Handler.Callback() {
                    public boolean handleMessage(Message msg) {

                        progressDlg.dismiss();
                        Log.v("jang", "firebase 저장 진입");
                        FirebaseUtil firebase = new FirebaseUtil();
                        firebase.FirebaseSaveFont(fontFile);

                        ImageView iv=new ImageView(context);
                        iv.setImageResource(R.drawable.modify_help);
                        DialogImage dImage=new DialogImage(context, iv, new DialogImage.OnButtonClickListener() {
                            @Override
                            public void OnClick() {
                                // The preference flag is committed before finish, so later runs
                                // can see that this step was completed.
                                SharedPreferences.Editor editor = getSharedPreferences("draletra_dethpencil", 0).edit();
                                Intent i = new Intent(context, ViewFont.class);
                                i.putExtra("language", F.LANG_KO);
                                i.putExtra("editableFont", true);
                                i.putExtra("fontFilePath", fontFile.getAbsolutePath());
                                context.startActivity(i);
                                editor.putBoolean("bFinishedModifyJong", true);
                                editor.commit();
                                RF_flat_DraleTra.initSavedData(context);
                                finish();
                            }
                        });
                        dImage.show();

                        return true;
                    }
                });

                // Thread
                new Thread() {
                    public void run() {
                        super.run();
                        String path = fontFile.getAbsolutePath();
                        // The existing file is backed up before SaveFont overwrites the same path.
                        F.backupFile(path);
                        ga.SaveFont(glyphs, path, true);
                        mHandler.sendEmptyMessage(0);
                    }
                }.start();

                // Returning here keeps the save path out of the scale block below.
                return;
            }
        } else if (i == R.id.btn_new_modifyjong_prev) {
            if (strMode == STRMODE_DOUBLE_JONG) {
                findViewById(R.id.btn_new_modifyjong_prev).setVisibility(View.INVISIBLE);
                strMode = STRMODE_SINGLE_JONG;

            } else {
                // Only group 7 reaches this branch, because the prev button is hidden in single
                // mode.
                strMode = STRMODE_DOUBLE_JONG;
            }
            changeMode();
        } else if (i == R.id.btn_modify_viewfont_height_sizedec) {
            //세로 폭 크기 줄이기
            verticalSize = 0.9;
        } else if (i == R.id.btn_modify_viewfont_height_sizeinc) {
            //세로 폭 크기 키우기
            verticalSize = 1.1;
        } else if (i == R.id.btn_modify_viewfont_width_sizedec) {
            //가로 폭 크기 줄이기
            horizonSize = 0.9;
        } else if (i == R.id.btn_modify_viewfont_width_sizeinc) {
            //가로 폭 크기 키우기
            horizonSize = 1.1;
        }

        // In scale mode the next and prev clicks also arrive here with factors 1.0, which rebuilds
        // and redraws the display without changing sizes.
        if (mode == MODE_SCALE) {
            // Group 7 falls through to JongResize, the same as single mode.
            if (strMode == STRMODE_DOUBLE_JONG)
                glyphs.doubleJongResize(horizonSize, verticalSize);
            else
                glyphs.JongResize(horizonSize, verticalSize);

            cpglyphs = glyphs.clone();
            cpglyphs.Resize(fontSize);

            fv.printText(cpglyphs, currentText);
            fv.invalidate();
        }
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rad_trans) {
            mode = MODE_MOVE_SYL;
            findViewById(R.id.Rlayout_editorTool_view).setVisibility(View.VISIBLE);
            findViewById(R.id.lLayout_resizeGlyph).setVisibility(View.INVISIBLE);
            // The editor is rebuilt so that it reflects any resizing done while in scale mode.
            initEditorToolView();
        } else if (checkedId == R.id.rad_scale) {
            mode = MODE_SCALE;
            // GONE rather than INVISIBLE lets the resize controls take the editor's space.
            findViewById(R.id.Rlayout_editorTool_view).setVisibility(View.GONE);
            findViewById(R.id.lLayout_resizeGlyph).setVisibility(View.VISIBLE);
        }
    }

    public void initEditorToolView() {
        // A fresh EditorTool is built on each call and wired to keyUpHandler, so drags report back
        // to this activity.
        et = new EditorTool(this, keyUpHandler);
        et.setEditMode(EditorTool.EDITMODE_MOVE_JONG_6);

        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_new_modifyjong_edit_canvas);

        LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // Removes the previous editor before adding the new one, so only one stays in the canvas.
        ll.removeAllViews();
        ll.addView(et, ll_params);

        writtenGlyph = new Glyph();
        editedGlyph = new Glyph();
        edit_cpglyphs = new GlyphArray();

        dispText = new ArrayList<GlyphArray>();
        UnicodeChar uc;
        GlyphArray line = null;

        char[] text = new char[1];

        GlyphArrange ag = new GlyphArrange(GlyphArrange.ARRANGE_MODE_EDITOR);

        // An empty currentText makes charAt throw, and the editor then shows a space instead.
        try {
            text[0] = currentText.charAt(0);
            uc = new UnicodeChar(cpglyphs, text[0]);
        } catch (IndexOutOfBoundsException e) {
            text[0] = " ".charAt(0);
            uc = new UnicodeChar(cpglyphs, text[0]);
        }
        line = uc.getSyllabel();
        dispText.add(line);
        ag.drawSyllable(dispText.get(0));

        for (int j = 0; j < ag.getGlyph().size(); j++) {
            edit_cpglyphs.add(ag.getGlyph().get(j));
        }
        // Scaling by 15 on top of fontSize puts the editor at fontSize * 15, the same factor
        // keyUpHandler divides by.
        edit_cpglyphs.Resize(15);
        // 세 번째 획 묶음(종성)만 편집 대상, 나머지는 배경으로 표시
        for (int n = 0; n < edit_cpglyphs.size(); n++) {
            Glyph g = edit_cpglyphs.get(n);
            // Only the glyph at index 2 becomes editable, and every stroke of the other glyphs is
            // merged into one background glyph.
            if (n == 2)
                editedGlyph = g.clone();
            else {
                for (int p = 0; p < g.size(); p++)
                    writtenGlyph.Add(g.get(p));
            }
        }

        et.setcurGlyph(editedGlyph);
        if (writtenGlyph != null) {
            et.showWrittenGlyph(true);
            et.setwrittenGlyph(writtenGlyph);
        }
        et.invalidate();
    }
}
