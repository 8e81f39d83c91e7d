/*
 * Looks up resource ids by name at runtime through Resources.getIdentifier, so code can refer to
 * resources without the generated R class. Each typed getter passes a fixed type name to one
 * shared lookup. That lookup checks its arguments and searches the application's own package.
 */
package cn.sy233;

import android.content.Context;
import android.content.res.Resources;

public class ResourceHelper {
    public static int getViewId(Context context, String variableName) {
        return lookupResource(context, "id", variableName);
    }

    private static int lookupResource(Context context, String resType, String resName) {
        // A missing context, or a null or blank type or name, fails fast with
        // NullPointerException.
        if (context == null) {
            throw new NullPointerException("the context is null");
        }
        if (resType == null || resType.trim().length() == 0) {
            throw new NullPointerException("the type is null or empty");
        }
        if (resName == null || resName.trim().length() == 0) {
            throw new NullPointerException("the attrNme is null or empty");
        }
        Resources resources = context.getResources();
        // The package name comes from the application context. getIdentifier returns 0 when
        // nothing matches, and callers receive that 0 unchanged.
        int resId = resources.getIdentifier(resName, resType, context.getApplicationContext()
                .getPackageName());
        return resId;
    }

    /**
     * 通过strings.xml中的变量字符串，获取其ID
     * */
    public static int getStringId(Context context, String variableName) {
        return lookupResource(context, "string", variableName);
    }

    public static int getLayoutId(Context context, String variableName) {
        return lookupResource(context, "layout", variableName);
    }

    public static int getStyleId(Context context, String variableName) {
        return lookupResource(context, "style", variableName);
    }

    public static int getAnimId(Context context, String variableName) {
        return lookupResource(context, "anim", variableName);
    }

    public static int getDrawableId(Context context, String variableName) {
        return lookupResource(context, "drawable", variableName);
    }

    public static int getMipmapId(Context context, String variableName) {
        return lookupResource(context, "mipmap", variableName);
    }

    public static int getColorId(Context context, String variableName) {
        return lookupResource(context, "color", variableName);
    }

    /**
     * 获取string中定义的值
     */
    public static String getStringValue(Context context, String valueName) {
        // A missing string name yields id 0 here, and getString then throws
        // Resources.NotFoundException.
        return context.getResources().getString(getStringId(context, valueName));
    }
}
