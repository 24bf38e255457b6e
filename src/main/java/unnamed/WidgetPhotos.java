/*
 * Captures still frames from network video recorders for home-screen widgets and keeps one
 * downscaled JPEG per widget in app storage. captureWidgets turns widget ids into tickets through
 * getRequest, and captureRequests groups them by recorder and channel, logs in once per recorder,
 * grabs one frame per channel and hands it to storePhoto for each ticket. A ticket stays usable
 * only while isConfigCurrent finds the widget's stored recorder, channel and revision unchanged,
 * so removePhoto cancels pending captures by rotating the revision. The synchronized instance
 * methods share the INSTANCE lock, and configHashes is shared by all capture calls.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.PowerManager;
import android.util.AtomicFile;
import android.util.Log;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_JPEGPARA;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WidgetPhotos {
   public static final WidgetPhotos INSTANCE;
   public static final ExecutorService executor;
   public static final LinkedHashSet<Integer> pendingWidgets;
   /**
    * Maps a recorder id to the SHA-256 fingerprint of connection settings whose login failed with
    * one of the listed error codes; wake captures skip that recorder while the fingerprint still
    * matches, and a later successful login or clearCache drops the entry.
    */
   public static final ConcurrentHashMap<String, String> configHashes;

   static {
      INSTANCE = new WidgetPhotos();
      executor = Executors.newSingleThreadExecutor();
      pendingWidgets = new LinkedHashSet<>();
      configHashes = new ConcurrentHashMap<>();
   }

   /**
    * Widget 17, for example, maps to widget-photos/17.jpg under filesDir; storePhoto writes this
    * path and loadPhoto, clearCache and removePhoto read or delete it.
    */
   public static File getPhotoFile(Context context, int widgetId) {
      return new File(new File(context.getFilesDir(), "widget-photos"), widgetId + ".jpg");
   }

   /**
    * Ids that getRequest turns down (widget gone, photos off, trigger not wanted, no recorder) are
    * dropped without notice; the result is true only if at least one photo was stored.
    */
   public static boolean captureWidgets(Context context, int[] widgetIds, CaptureTrigger trigger) {
      Iterable<?> ids = ArrayUtils.asIterable(widgetIds);
      List<Ticket> tickets = new ArrayList<>();

      for (Object id : ids) {
         int widgetId = ((Number) id).intValue();
         Ticket ticket = INSTANCE.getRequest(context, widgetId, trigger);
         if (ticket != null) {
            tickets.add(ticket);
         }
      }

      return captureRequests(context, tickets, trigger);
   }

   public static boolean captureRequests(Context context, List<Ticket> tickets, CaptureTrigger trigger) {
      RecorderConfigManager session = RecorderConfigManager.INSTANCE;
      // LinkedHashMap keeps recorders in the order their first ticket appeared, so captures run in
      // request order.
      Map<String, List<Ticket>> byRecorder = new LinkedHashMap<>();
      for (Ticket ticket : tickets) {
         List<Ticket> group = byRecorder.get(ticket.recorder);
         if (group == null) {
            group = new ArrayList<>();
            byRecorder.put(ticket.recorder, group);
         }
         group.add(ticket);
      }

      boolean captured = false;
      for (Map.Entry<String, List<Ticket>> entry : byRecorder.entrySet()) {
         String recorderId = entry.getKey();
         List<Ticket> group = entry.getValue();

         // Checking before login avoids connecting to a recorder whose tickets have all gone
         // stale, such as wake tickets while the screen is off.
         boolean anyCurrent = false;
         for (Ticket ticket : group) {
            if (INSTANCE.isConfigCurrent(context, ticket)) {
               anyCurrent = true;
               break;
            }
         }
         if (!anyCurrent) {
            continue;
         }

         String settingsHash = "";
         int loginId = -1;
         try {
            JSONObject recorder = RecorderConfigManager.INSTANCE.findRecorderById(context, recorderId);
            if (recorder == null) {
               continue;
            }

            // Fingerprint of the recorder's connection settings.
            List<?> settings = ArrayUtils.asList(recorder.optString("host"),
                  recorder.optInt("port", 8000),
                  recorder.optString("user", "admin"),
                  recorder.optString("password"));
            // The JSON text, which holds the password, is hashed and then zeroed; only the digest
            // string is kept.
            byte[] bytes = new JSONArray(settings).toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
            try {
               byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
               settingsHash = ArrayUtils.joinToString(digest, new ByteEncoder(10));
            } finally {
               Arrays.fill(bytes, 0, bytes.length, (byte) 0);
            }

            // Only wake captures honour a remembered rejection; the other triggers always retry
            // the login.
            if (trigger == CaptureTrigger.WAKE && WidgetHelper.objectsEqual(configHashes.get(recorderId), settingsHash)) {
               continue;
            }

            HCNetSDK sdk = session.getSdk();
            // If loginDevice throws, or a continue above leaves the try early, loginId is still -1
            // and the finally block attempts no logout.
            loginId = session.loginDevice(recorder, new NET_DVR_DEVICEINFO_V30());
            // A login that gets this far clears any rejection remembered for this recorder.
            configHashes.remove(recorderId);

            Map<Integer, List<Ticket>> byChannel = new LinkedHashMap<>();
            for (Ticket ticket : group) {
               List<Ticket> channelTickets = byChannel.get(ticket.channel);
               if (channelTickets == null) {
                  channelTickets = new ArrayList<>();
                  byChannel.put(ticket.channel, channelTickets);
               }
               channelTickets.add(ticket);
            }

            for (Map.Entry<Integer, List<Ticket>> channelEntry : byChannel.entrySet()) {
               int channel = channelEntry.getKey();
               List<Ticket> channelTickets = channelEntry.getValue();

               // Checked again per channel, because a ticket can go stale while earlier channels
               // are being captured.
               boolean channelCurrent = false;
               for (Ticket ticket : channelTickets) {
                  if (INSTANCE.isConfigCurrent(context, ticket)) {
                     channelCurrent = true;
                     break;
                  }
               }
               if (!channelCurrent) {
                  continue;
               }

               // Each frame goes to its own widget-shot-*.jpg temp file in the cache dir, which
               // clearCache also sweeps; the finally deletes it after every ticket on the channel
               // has used it.
               File shot = File.createTempFile("widget-shot-", ".jpg", context.getCacheDir());
               try {
                  NET_DVR_JPEGPARA jpegPara = new NET_DVR_JPEGPARA();
                  jpegPara.wPicSize = 255;
                  jpegPara.wPicQuality = 0;
                  if (sdk.NET_DVR_CaptureJPEGPicture(loginId, channel, jpegPara, shot.getAbsolutePath())) {
                     for (Ticket ticket : channelTickets) {
                        // storePhoto throws for an unreadable or oversized frame; that reaches the
                        // outer catch and abandons the remaining channels of this recorder.
                        if (INSTANCE.storePhoto(context, ticket, shot)) {
                           captured = true;
                        }
                     }
                  }
               } finally {
                  shot.delete();
               }
            }
         } catch (Exception e) {
            // Remember settings the recorder rejected, so wake captures skip them until they change.
            if (e instanceof IllegalStateWithCode
                  && ArrayUtils.asList(new Integer[]{1, 153}).contains(((IllegalStateWithCode) e).errorCode)) {
               configHashes.put(recorderId, settingsHash);
            }
            Log.w("xVMSWidget", "Snapshot unavailable");
         } catch (LinkageError e) {
            Log.w("xVMSWidget", "Snapshot SDK unavailable");
         } finally {
            // Logout runs after any failure once a login id was obtained.
            if (loginId >= 0) {
               session.getSdk().NET_DVR_Logout_V30(loginId);
            }
         }
      }

      return captured;
   }

   /**
    * Only widgets with both photo and photoWake set are returned, the ones a wake capture could
    * target; missing keys count as false.
    */
   public static int[] getWidgetIdsWithPhotos(Context context) {
      int[] widgetIds = WidgetHelper.getWidgetIds(context);
      List<Integer> result = new ArrayList<>();

      for (int widgetId : widgetIds) {
         SharedPreferences prefs = context.getSharedPreferences("widgets", Context.MODE_PRIVATE);
         if (PrefsUtils.getPrefixedBoolean("photo.", widgetId, prefs, false)
               && PrefsUtils.getPrefixedBoolean("photoWake.", widgetId, prefs, false)) {
            result.add(widgetId);
         }
      }

      return ArrayUtils.toIntArray(result);
   }

   public final synchronized boolean storePhoto(Context context, Ticket ticket, File shot) throws IOException {
      // Checked again under the lock because the widget may have been reconfigured or removed
      // since the frame was taken; false means nothing was written.
      if (!this.isConfigCurrent(context, ticket)) {
         return false;
      }

      BitmapFactory.Options bounds = new BitmapFactory.Options();
      bounds.inJustDecodeBounds = true;
      // A bounds-only decode reads the size without allocating pixels; an unreadable file leaves
      // outWidth at -1 and ends in the IllegalArgumentException at the bottom.
      BitmapFactory.decodeFile(shot.getPath(), bounds);
      int width = bounds.outWidth;
      // Both sides must be between 1 and 32768 pixels.
      if (1 <= width && width < 32769) {
         int height = bounds.outHeight;
         if (1 <= height && height < 32769) {
            // Halve the decoded size until the longer side fits in 2048 pixels.
            int sampleSize;
            // For 4000x3000, 4000/1 exceeds 2048 but 4000/2 = 2000 does not, so sampleSize is 2
            // and the decode is about 2000x1500.
            for (sampleSize = 1; Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > 2048; sampleSize *= 2) {
            }

            String path = shot.getPath();
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = sampleSize;
            Bitmap decoded = BitmapFactory.decodeFile(path, decodeOptions);
            if (decoded == null) {
               return false;
            }

            // Fits the image inside 1024x576 without upscaling: 2000x1500 gives min(0.512, 0.384)
            // = 0.384, so 768x576; the clamps to 1 keep very thin images from scaling to zero.
            float scale = Math.min(1.0F, Math.min(1024.0F / decoded.getWidth(), 576.0F / decoded.getHeight()));
            Bitmap scaled;
            if (scale < 1.0F) {
               int scaledWidth = (int) (decoded.getWidth() * scale);
               if (scaledWidth < 1) {
                  scaledWidth = 1;
               }
               int scaledHeight = (int) (decoded.getHeight() * scale);
               if (scaledHeight < 1) {
                  scaledHeight = 1;
               }
               scaled = Bitmap.createScaledBitmap(decoded, scaledWidth, scaledHeight, true);
            } else {
               scaled = decoded;
            }

            try {
               // The folder is created on demand, and failure throws before anything is written.
               if (!new File(context.getFilesDir(), "widget-photos").isDirectory()
                     && !new File(context.getFilesDir(), "widget-photos").mkdirs()) {
                  throw new IllegalStateException("Check failed.");
               }
               AtomicFile photoFile = new AtomicFile(getPhotoFile(context, ticket.widget));
               // AtomicFile writes beside the target and finishWrite swaps it in, so loadPhoto
               // never sees a half-written JPEG; on failure failWrite discards the partial file
               // and the exception is rethrown.
               FileOutputStream stream = photoFile.startWrite();
               try {
                  if (!scaled.compress(Bitmap.CompressFormat.JPEG, 88, stream)) {
                     throw new IllegalStateException("Check failed.");
                  }
                  photoFile.finishWrite(stream);
               } catch (Exception e) {
                  photoFile.failWrite(stream);
                  throw e;
               }
            } finally {
               // The scaled copy is recycled only when it is a separate bitmap, then the decoded
               // one, on success and failure alike.
               if (scaled != decoded) {
                  scaled.recycle();
               }
               decoded.recycle();
            }

            // The widget is refreshed only after a complete write.
            WidgetHelper.updateWidget(context, ticket.widget);
            return true;
         }
      }

      throw new IllegalArgumentException("Kamera nie zwróciła zdjęcia.");
   }

   public final synchronized byte[] loadPhoto(Context context, int widgetId) {
      try (FileInputStream stream = new AtomicFile(getPhotoFile(context, widgetId)).openRead()) {
         // A file over 1 MiB (1048576 bytes), or any read error including a missing file, yields
         // an empty array rather than an exception.
         return stream.getChannel().size() <= 1048576L ? WidgetHelper.readAllBytes(stream) : new byte[0];
      } catch (IOException e) {
         return new byte[0];
      }
   }

   public final synchronized void clearCache(Context context) {
      File[] photos = new File(context.getFilesDir(), "widget-photos").listFiles();
      if (photos != null) {
         List<File> stale = new ArrayList<>();
         for (File file : photos) {
            String name = file.getName();
            // Matches digit-named photos plus the .bak and .new files AtomicFile may leave, e.g.
            // 17.jpg.new; other files in the folder are kept.
            Pattern pattern = Pattern.compile("[0-9]+\\.jpg(?:\\.bak|\\.new)?");
            if (pattern.matcher(name).matches()) {
               stale.add(file);
            }
         }

         for (File file : stale) {
            file.delete();
         }
      }

      File[] cached = context.getCacheDir().listFiles();
      if (cached != null) {
         List<File> shots = new ArrayList<>();
         for (File file : cached) {
            if (file.getName().startsWith("widget-shot-") && file.getName().endsWith(".jpg")) {
               shots.add(file);
            }
         }

         for (File file : shots) {
            file.delete();
         }
      }

      // Clearing configHashes lets wake captures try every recorder again.
      configHashes.clear();
   }

   public final synchronized void removePhoto(Context context, int widgetId) {
      WidgetHelper.clearWidgetState(context, widgetId);
      // A fresh random revision makes every outstanding ticket for this widget fail
      // isConfigCurrent, so a capture in flight cannot write the photo back; commit is
      // synchronous, and the file is deleted only after it succeeds.
      if (!context.getSharedPreferences("widgets", Context.MODE_PRIVATE).edit()
            .putString("photoRevision." + widgetId, UUID.randomUUID().toString()).commit()) {
         throw new IllegalStateException("Nie można zapisać ustawień zdjęcia.");
      }
      new AtomicFile(getPhotoFile(context, widgetId)).delete();
   }

   public final synchronized Ticket getRequest(Context context, int widgetId, CaptureTrigger trigger) {
      SharedPreferences prefs = context.getSharedPreferences("widgets", Context.MODE_PRIVATE);
      // No ticket unless the id is among the current widgets.
      int[] widgetIds = WidgetHelper.getWidgetIds(context);
      if (ArrayUtils.contains(widgetIds, widgetId)) {
         boolean enabled = prefs.getBoolean("photo." + widgetId, false);
         boolean onClick = prefs.getBoolean("photoClick." + widgetId, true);
         boolean onWake = prefs.getBoolean("photoWake." + widgetId, false);
         boolean wanted;
         if (enabled) {
            // Ordinal 0 follows photoClick (default on), ordinal 1 follows photoWake (default
            // off), ordinal 2 always captures; each needs photo to be on.
            switch (trigger.ordinal()) {
               case 0:
                  wanted = onClick;
                  break;
               case 1:
                  wanted = onWake;
                  break;
               case 2:
                  wanted = true;
                  break;
               default:
                  throw new UnmatchedBranchException();
            }
         } else {
            wanted = false;
         }

         if (wanted) {
            String recorderId = prefs.getString("id." + widgetId, "");
            if (recorderId == null) {
               recorderId = "";
            }
            // A widget without a recorder id gets no ticket.
            if (recorderId.length() == 0) {
               return null;
            }

            String revision = prefs.getString("photoRevision." + widgetId, "");
            if (revision == null) {
               revision = "";
            }
            // A missing revision is created and committed on first use so that later calls return
            // the same value and tickets compare equal; a failed commit throws.
            if (revision.length() == 0) {
               revision = UUID.randomUUID().toString();
               if (!prefs.edit().putString("photoRevision." + widgetId, revision).commit()) {
                  throw new IllegalStateException("Check failed.");
               }
            }

            // The channel defaults to 1 when none is stored.
            return new Ticket(widgetId, recorderId, prefs.getInt("channel." + widgetId, 1), revision, trigger);
         }
      }

      return null;
   }

   public final boolean isConfigCurrent(Context context, Ticket ticket) {
      if (ticket.event == CaptureTrigger.WAKE) {
         // Wake tickets count as stale while the screen is not interactive.
         if (!((PowerManager) context.getSystemService("power")).isInteractive()) {
            return false;
         }
      }

      // Rebuilds a ticket from the current prefs; the old one stays current only if recorder and
      // revision are non-empty and recorder, channel and revision all match.
      Ticket current = this.getRequest(context, ticket.widget, ticket.event);
      if (current != null) {
         String recorder = ticket.recorder;
         int channel = ticket.channel;
         String revision = ticket.revision;
         String currentRecorder = current.recorder;
         int currentChannel = current.channel;
         String currentRevision = current.revision;
         if (recorder.length() > 0 && revision.length() > 0 && recorder.equals(currentRecorder)
               && channel == currentChannel && revision.equals(currentRevision)) {
            return true;
         }
      }

      return false;
   }
}
