/*
 * Connects the device's locale configuration to a method channel. The constructor installs a
 * LocaleCallHandler on the channel. parseLocale builds a Locale from a tag string, and
 * reportLocales sends every configured locale through the channel's handle as a "setLocale" call.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.LocaleList;

import java.util.ArrayList;
import java.util.Locale;

public final class LocaleChannelHandler {
    public final Context context;
    public final MethodCallMessage channel;

    public LocaleChannelHandler(Context context, MethodCallMessage channel) {
        LocaleCallHandler handler = new LocaleCallHandler(9, this);
        this.context = context;
        this.channel = channel;
        channel.callHandler = handler;
    }

    /**
     * Underscores and hyphens both separate parts. "zh_Hant_TW" gives script Hant and region TW,
     * while in "en-US" the second part is not four letters long, so US is taken as the region from
     * index 1.
     */
    public static Locale parseLocale(String s) {
        int index = 1;
        Locale.Builder builder = new Locale.Builder();
        String[] parts = s.replace('_', '-').split("-");
        builder.setLanguage(parts[0]);
        if (parts.length > 1 && parts[1].length() == 4) {
            builder.setScript(parts[1]);
            index = 2;
        }
        if (parts.length > index && parts[index].length() >= 2 && parts[index].length() <= 3) {
            builder.setRegion(parts[index]);
        }
        return builder.build();
    }

    public final void reportLocales(Configuration config) {
        ArrayList<Locale> configLocales = new ArrayList<>();
        LocaleList locales = config.getLocales();
        
        int size = locales.size();
        for (int i = 0; i < size; i++) {
            configLocales.add(locales.get(i));
        }
        // Each locale adds four strings in a fixed order, so two locales give eight entries.
        ArrayList localeData = new ArrayList();
        for (Locale locale : configLocales) {
            localeData.add(locale.getLanguage());
            localeData.add(locale.getCountry());
            localeData.add(locale.getScript());
            localeData.add(locale.getVariant());
        }
        ChannelHandle handle = (ChannelHandle)this.channel.handle;
        
        handle.invokeMethod("setLocale", localeData, null);
    }
}
