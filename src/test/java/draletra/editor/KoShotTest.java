package draletra.editor;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.graphics.*;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.io.*;
import java.nio.file.*;
import draletra.editor.module.F;
@RunWith(RobolectricTestRunner.class)
public class KoShotTest {
  void shot(View v, String name) throws Exception {
    Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
    v.draw(new Canvas(b));
    try (FileOutputStream o = new FileOutputStream("/tmp/kofont/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
  }
  @Test public void shots() throws Exception {
    android.content.Context app = RuntimeEnvironment.getApplication();
    File t = new File(F.getDefaultFontFileName(app, "ko")); t.getParentFile().mkdirs();
    Files.copy(app.getResources().openRawResource(R.raw.rf_default_ko), t.toPath(), StandardCopyOption.REPLACE_EXISTING);
    MakeFont mf = Robolectric.buildActivity(MakeFont.class, new Intent(app, MakeFont.class).putExtra("fontName", "mine")).setup().get();
    View root = mf.getWindow().getDecorView();
    shot(root, "in1");
    for (int i = 1; i <= 3; i++) KoreanFontTest.write(mf);
    shot(root, "in4");
    for (int i = 4; i <= 22; i++) KoreanFontTest.write(mf);
    shot(root, "in23");
    for (int i = 23; i <= 48; i++) KoreanFontTest.write(mf);
    shot(root, "in49");
  }
}
