package blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Gaussian blur with RenderScript's intrinsic blur (radius 1 to 25). Any failure is reported as
 * an RSRuntimeException, so callers can fall back to FastBlur.
 */
public final class RenderScriptBlur {

    private RenderScriptBlur() {
    }

    /** Returns a blurred copy of the bitmap. */
    public static Bitmap blur(Context context, Bitmap source, int radius) {
        RenderScript rs = null;
        try {
            Bitmap output = source.copy(Bitmap.Config.ARGB_8888, true);
            rs = RenderScript.create(context);
            Allocation input = Allocation.createFromBitmap(rs, output);
            Allocation result = Allocation.createTyped(rs, input.getType());
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setRadius(Math.max(1, Math.min(25, radius)));
            script.setInput(input);
            script.forEach(result);
            result.copyTo(output);
            return output;
        } catch (RSRuntimeException e) {
            throw e;
        } catch (Throwable t) {
            throw new RSRuntimeException(String.valueOf(t));
        } finally {
            if (rs != null) {
                rs.destroy();
            }
        }
    }
}
