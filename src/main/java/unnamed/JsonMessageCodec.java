/*
 * Holds several unrelated jobs chosen by caller and by the type code: a JSON codec for method
 * calls and one-element, three-element or four-element envelopes, built on StringCodec text;
 * conversion of a preference store to and from a protobuf-style message; small providers for
 * executors; a factory for notification payloads; and a home-screen widget refresh. The widget
 * path runs in two steps that share the "localy_widget" preferences. fetchGroupLocations downloads
 * a group's locations and caches the body with its fetch time. updateWidget later reads that
 * cache, the stored colors and the group name to fill up to six rows. Until a fetch has succeeded,
 * the widget shows only a placeholder.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.obvirio.localy.MainActivity;
import com.obvirio.localy.R;
import com.obvirio.localy.widget.GroupWidget;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class JsonMessageCodec implements MethodCodec, MessageCodec, ComponentProvider, MethodCallHandler, PayloadHandler {
   /**
    * Type code that only createFromPayload reads: 19 unpacks notification data, and every other
    * code yields null.
    */
   public final int type;

   /**
    * Shared instances built once in the static block, each fixed to one type code.
    */
   public static final JsonMessageCodec TYPE_ONE;
   public static final JsonMessageCodec TYPE_TWO;
   public static final JsonMessageCodec TYPE_THREE;
   public static final JsonMessageCodec TYPE_FOUR;
   public static final JsonMessageCodec TYPE_SIX;
   public static final JsonMessageCodec TYPE_NOTIFICATION;
   public static final JsonMessageCodec TYPE_TWENTY;

   static {
      TYPE_ONE = new JsonMessageCodec(1);
      TYPE_TWO = new JsonMessageCodec(2);
      TYPE_THREE = new JsonMessageCodec(3);
      TYPE_FOUR = new JsonMessageCodec(4);
      TYPE_SIX = new JsonMessageCodec(6);
      TYPE_NOTIFICATION = new JsonMessageCodec(19);
      TYPE_TWENTY = new JsonMessageCodec(20);
   }

   public JsonMessageCodec(PendingRequest request) {
      // The type is always 13 here, whatever request is passed in.
      this.type = 13;
   }

   /**
    * Returns null without touching the network when the group id, server config or token is
    * missing. Otherwise it GETs the group's locations and returns the body only for a 2xx status,
    * null for any other status, and lets IOException from connect or read escape. Example: base
    * URL "api/" with group "g1" loses its trailing slash and becomes "api/groups/g1/locations".
    */
   public static final String fetchGroupLocations(Context context) throws IOException {
      SharedPreferences prefs = context.getSharedPreferences("localy_widget", Context.MODE_PRIVATE);
      String groupId = prefs.getString("group_id", null);
      if (groupId == null) {
         return null;
      } else {
         TrackingSettings config = SettingsStore.loadSettings(context);
         if (config == null) {
            return null;
         } else {
            String token = SettingsStore.loadToken(context);
            if (token == null) {
               return null;
            } else {
               HttpURLConnection connection = (HttpURLConnection) new URL(StringUtil.trimTrailing(config.baseUrl, '/') + "/groups/" + groupId + "/locations").openConnection();
               // Connect times out after 10 s and each read after 15 s, so a dead server fails
               // with an IOException rather than blocking the caller.
               connection.setConnectTimeout(10000);
               connection.setReadTimeout(15000);
               connection.setRequestProperty("Accept", "application/json");
               // The stored token is sent as a bearer credential; the version and platform headers
               // come from the loaded config and a fixed value.
               connection.setRequestProperty("Authorization", "Bearer " + token);
               connection.setRequestProperty("X-App-Version", config.appVersion);
               connection.setRequestProperty("X-Platform", "android");

               String result;
               try {
                  int code = connection.getResponseCode();
                  // Only status codes from 200 to 299 count as success; redirects and errors both
                  // give null and leave the cached response untouched.
                  if (200 <= code && code < 300) {
                     InputStream inputStream = connection.getInputStream();
                     InputStreamReader streamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                     BufferedReader reader = new BufferedReader(streamReader, 8192);

                     String body;
                     try {
                        body = JsonUtil.readAll(reader);
                     } catch (Throwable e) {
                        WidgetSupport.closeSuppressed(reader, e);
                        throw e;
                     }

                     // Reached only after a full read, so this is the normal-path close.
                     reader.close();
                     // The cached body and fetch time are exactly the "response" and "fetched_at"
                     // keys that updateWidget reads; apply() writes them in the background.
                     prefs.edit().putString("response", body).putLong("fetched_at", System.currentTimeMillis()).apply();
                     result = body;
                  } else {
                     result = null;
                  }
               } finally {
                  // Runs for success, non-2xx and exceptions alike, so the connection is always
                  // released.
                  connection.disconnect();
               }

               return result;
            }
         }
      }
   }

   /**
    * Converts each store entry into a PreferenceValue by checking its runtime type in a fixed
    * order: Boolean, Float, Double, Integer, Long, String, Set, byte[]. Each value is filed under
    * the key's name, and then the whole message is written to the sink. A value of any other type
    * goes to Errors.illegalState and an early return, so nothing reaches the sink for that call.
    */
   public static void writePreferences(Object preferences, OutputSink sink) throws IOException {
      Map map = ((MutablePreferences)preferences).asMap();
      MessageBuilder builder = PreferencesMessage.newBuilder();

      for (Object item : map.entrySet()) {
         Map.Entry entry = (Map.Entry)item;
         PreferencesKey key = (PreferencesKey)entry.getKey();
         Object value = entry.getValue();
         String name = key.name;
         PreferenceValue encoded;
         if (value instanceof Boolean) {
            MessageBuilder valueBuilder = PreferenceValue.newBuilder();
            boolean booleanValue = (Boolean)value;
            // Every setter on a builder's instance here is preceded by copyOnWrite, and the same
            // pattern repeats in each branch.
            valueBuilder.copyOnWrite();
            PreferenceValue.setBoolean((PreferenceValue)valueBuilder.instance, booleanValue);
            encoded = (PreferenceValue)valueBuilder.build();
         } else if (value instanceof Float) {
            MessageBuilder valueBuilder = PreferenceValue.newBuilder();
            float floatValue = ((Number)value).floatValue();
            valueBuilder.copyOnWrite();
            PreferenceValue.setFloat((PreferenceValue)valueBuilder.instance, floatValue);
            encoded = (PreferenceValue)valueBuilder.build();
         } else if (value instanceof Double) {
            MessageBuilder valueBuilder = PreferenceValue.newBuilder();
            double doubleValue = ((Number)value).doubleValue();
            valueBuilder.copyOnWrite();
            PreferenceValue.setDouble((PreferenceValue)valueBuilder.instance, doubleValue);
            encoded = (PreferenceValue)valueBuilder.build();
         } else if (value instanceof Integer) {
            MessageBuilder valueBuilder = PreferenceValue.newBuilder();
            int intValue = ((Number)value).intValue();
            valueBuilder.copyOnWrite();
            PreferenceValue.setInteger((PreferenceValue)valueBuilder.instance, intValue);
            encoded = (PreferenceValue)valueBuilder.build();
         } else if (value instanceof Long) {
            MessageBuilder valueBuilder = PreferenceValue.newBuilder();
            long longValue = ((Number)value).longValue();
            valueBuilder.copyOnWrite();
            PreferenceValue.setLong((PreferenceValue)valueBuilder.instance, longValue);
            encoded = (PreferenceValue)valueBuilder.build();
         } else if (value instanceof String) {
            MessageBuilder valueBuilder = PreferenceValue.newBuilder();
            String stringValue = (String)value;
            valueBuilder.copyOnWrite();
            PreferenceValue.setString((PreferenceValue)valueBuilder.instance, stringValue);
            encoded = (PreferenceValue)valueBuilder.build();
         } else if (value instanceof Set) {
            MessageBuilder valueBuilder = PreferenceValue.newBuilder();
            MessageBuilder setBuilder = PreferenceSet.newBuilder();
            Set set = (Set)value;
            setBuilder.copyOnWrite();
            // The Set's elements are passed on as strings, so a set holding anything else fails at
            // this step.
            PreferenceSet.addAllStrings((PreferenceSet)setBuilder.instance, set);
            valueBuilder.copyOnWrite();
            PreferenceValue.setStringSet((PreferenceValue)valueBuilder.instance, (PreferenceSet)setBuilder.build());
            encoded = (PreferenceValue)valueBuilder.build();
         } else {
            if (!(value instanceof byte[])) {
               Errors.illegalState("PreferencesSerializer does not support type: " + value.getClass().getName());
               return;
            }

            MessageBuilder valueBuilder = PreferenceValue.newBuilder();
            byte[] byteValue = (byte[])value;
            // Copies the whole array, from offset 0 to its full length.
            ProtoBytes bytes = ProtoBytes.copyFrom(byteValue, 0, byteValue.length);
            valueBuilder.copyOnWrite();
            PreferenceValue.setBytes((PreferenceValue)valueBuilder.instance, bytes);
            encoded = (PreferenceValue)valueBuilder.build();
         }

         builder.copyOnWrite();
         // Entries are keyed by name, so two keys that share a name leave only the later value.
         PreferencesMessage.mutablePreferencesMap((PreferencesMessage)builder.instance).put(name, encoded);
      }

      ProtoMessage message = (PreferencesMessage)builder.build();
      // The serialized size is computed first so the buffer below can be sized to fit small
      // messages.
      int size = message.getSerializedSize(null);
      // The output buffer never exceeds 4096 bytes.
      int bufferSize = size > 4096 ? 4096 : size;
      // Example: a 10,000-byte message gets a 4096-byte buffer and is written in several flushes,
      // while a 100-byte message gets a 100-byte buffer.
      CodedOutput output = new CodedOutput(sink, bufferSize);
      message.writeTo(output);
      // Flushes whatever is still buffered after writeTo; with nothing pending, the sink sees no
      // extra write.
      if (output.position > 0) {
         output.flush();
      }
   }

   /**
    * Parses the stream into a message, turning any parse error into DataCorruptionException. It
    * copies every entry into a mutable store created with false, then returns a new store, created
    * with true, over a LinkedHashMap copy of those values.
    */
   public static MutablePreferences readPreferences(FileInputStream stream) {
      PreferencesMessage proto;

      try {
         proto = PreferencesMessage.parseFrom(stream);
      } catch (ProtoParseException e) {
         throw new DataCorruptionException("Unable to parse preferences proto.", e);
      }

      MutablePreferences prefs = new MutablePreferences(false);
      // Checked before any put, since puts follow on this same store.
      prefs.warnIfFrozen();

      Map preferencesMap = proto.getPreferencesMap();

      for (Object item : preferencesMap.entrySet()) {
         Map.Entry entry = (Map.Entry)item;
         String name = (String)entry.getKey();
         PreferenceValue value = (PreferenceValue)entry.getValue();
         PreferencesKey key = new PreferencesKey(name);
         // Each stored value must carry exactly one case. Cases 1 to 8 restore a typed value,
         // while an unset case or case 9 is treated as corruption and aborts the whole read.
         int valueCase = value.getValueCase();
         // A value case of 0 means that no case is set at all.
         switch(valueCase == 0 ? -1 : TokenTypeMap.MAPPING[ValueCase.ordinalOf(valueCase)]) {
         case -1:
            throw new DataCorruptionException("Value case is null.", null);
         case 1:
            prefs.put(key, value.getBoolean());
            break;
         case 2:
            prefs.put(key, value.getFloat());
            break;
         case 3:
            prefs.put(key, value.getDouble());
            break;
         case 4:
            prefs.put(key, value.getInteger());
            break;
         case 5:
            prefs.put(key, value.getLong());
            break;
         case 6:
            prefs.put(key, value.getString());
            break;
         case 7:
            ProtoList strings = value.getStringSet().getStringsList();
            prefs.put(key, CollectionUtil.toSet(strings));
            break;
         case 8:
            ProtoBytes bytes = value.getBytes();
            int size = bytes.size();
            byte[] byteValue;
            // A zero-length byte field reuses the shared empty array instead of allocating a new
            // one.
            if (size == 0) {
               byteValue = ProtoInternal.EMPTY_BYTE_ARRAY;
            } else {
               byteValue = new byte[size];
               bytes.copyTo(byteValue, size);
            }
            prefs.put(key, byteValue);
            break;
         case 9:
            throw new DataCorruptionException("Value not set.", null);
         default:
            throw new NoBranchMatchedException();
         }
      }

      Map values = prefs.asMap();
      // The LinkedHashMap copy keeps the store's iteration order, and the returned store is not
      // backed by the mutable one built above.
      LinkedHashMap copy = new LinkedHashMap<>(values);
      return new MutablePreferences(copy, true);
   }

   @Override
   public Object provide(Container container) {
      // Looks up the Executor registered under the Dispatcher qualifier and wraps it; a missing
      // binding surfaces from the container, not here.
      return new ExecutorAdapter((Executor) container.resolve(new TypeKey(Dispatcher.class, Executor.class)));
   }

   @Override
   public Object get() {
      // Each call builds a new single-thread executor, so callers that call get() twice get two
      // separate worker threads.
      return new TaskRunner(Executors.newSingleThreadExecutor());
   }

   @Override
   public MethodCall decodeMethodCall(ByteBuffer message) {
      Object json;
      if (message == null) {
         json = null;
      } else {
         try {
            StringCodec stringCodec = StringCodec.INSTANCE;
            String text = stringCodec.decodeMessage(message);
            JSONTokener tokener = new JSONTokener(text);
            json = tokener.nextValue();
            if (tokener.more()) {
               throw new IllegalArgumentException("Invalid JSON");
            }
         } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
         }
      }

      try {
         if (json instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) json;
            Object method = jsonObject.get("method");
            Object callArgs = jsonObject.opt("args");
            if (callArgs == JSONObject.NULL) {
               callArgs = null;
            }

            if (method instanceof String) {
               return new MethodCall(callArgs, (String) method);
            }
         }
      } catch (JSONException e) {
         throw new IllegalArgumentException("Invalid JSON", e);
      }

      throw new IllegalArgumentException("Invalid method call: " + json);
   }

   @Override
   public ByteBuffer encodeMethodCall(MethodCall methodCall) {
      try {
         JSONObject object = new JSONObject();
         // "method" and "args" are the same keys decodeMethodCall reads back.
         object.put("method", methodCall.method);
         object.put("args", JsonUtil.toJsonValue(methodCall.arguments));
         Object json = JsonUtil.toJsonValue(object);
         // If the conversion returns a String, it is quoted so the output is still valid JSON
         // text; any other value is written through toString().
         if (json instanceof String) {
            StringCodec stringCodec = StringCodec.INSTANCE;
            String quoted = JSONObject.quote((String) json);
            return stringCodec.encodeMessage(quoted);
         } else {
            StringCodec stringCodec = StringCodec.INSTANCE;
            String string = json.toString();
            return stringCodec.encodeMessage(string);
         }
      } catch (JSONException e) {
         throw new IllegalArgumentException("Invalid JSON", e);
      }
   }

   @Override
   public Object decodeEnvelope(ByteBuffer message) {
      Object json;
      Object error;
      try {
         StringCodec stringCodec = StringCodec.INSTANCE;
         String text = stringCodec.decodeMessage(message);
         JSONTokener tokener = new JSONTokener(text);
         json = tokener.nextValue();
         if (tokener.more()) {
            throw new IllegalArgumentException("Invalid JSON");
         }
      } catch (JSONException e) {
         throw new IllegalArgumentException("Invalid JSON", e);
      }

      try {
         if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            int length = array.length();
            if (length == 1) {
               error = array.opt(0);
               if (error == JSONObject.NULL) {
                  error = null;
               }
               return error;
            }

            if (array.length() == 3) {
               Object code = array.get(0);
               error = array.opt(1);
               if (error == JSONObject.NULL) {
                  error = null;
               }
               Object detail = array.opt(2);
               if (detail == JSONObject.NULL) {
                  detail = null;
               }
               if (code instanceof String && (error == null || error instanceof String)) {
                  throw new RemoteError((String) code, (String) error, detail);
               }
            }
         }

         throw new IllegalArgumentException("Invalid envelope: " + json);
      } catch (JSONException e) {
         throw new IllegalArgumentException("Invalid JSON", e);
      }
   }

   @Override
   public ByteBuffer encodeSuccessEnvelope(Object result) {
      // Wraps the result in a one-element array, the same shape decodeEnvelope returns as a
      // success.
      JSONArray array = new JSONArray().put(JsonUtil.toJsonValue(result));
      if (array == null) {
         return null;
      } else {
         Object json = JsonUtil.toJsonValue(array);
         if (json instanceof String) {
            StringCodec stringCodec = StringCodec.INSTANCE;
            String quoted = JSONObject.quote((String) json);
            return stringCodec.encodeMessage(quoted);
         } else {
            StringCodec stringCodec = StringCodec.INSTANCE;
            return stringCodec.encodeMessage(json.toString());
         }
      }
   }

   @Override
   public ByteBuffer encodeErrorEnvelope(String code, String message) {
      // Layout is four elements: the literal "error", the code, a JSON null and the message.
      JSONArray array = new JSONArray().put("error").put(JsonUtil.toJsonValue(code)).put(JSONObject.NULL).put(JsonUtil.toJsonValue(message));
      if (array == null) {
         return null;
      } else {
         Object json = JsonUtil.toJsonValue(array);
         if (json instanceof String) {
            StringCodec stringCodec = StringCodec.INSTANCE;
            String quoted = JSONObject.quote((String) json);
            return stringCodec.encodeMessage(quoted);
         } else {
            StringCodec stringCodec = StringCodec.INSTANCE;
            return stringCodec.encodeMessage(json.toString());
         }
      }
   }

   @Override
   public ByteBuffer encodeEvent(String channel, String event, Object payload) {
      // Layout is three elements: the channel as given, then the converted event and the converted
      // payload.
      JSONArray array = new JSONArray().put(channel).put(JsonUtil.toJsonValue(event)).put(JsonUtil.toJsonValue(payload));
      if (array == null) {
         return null;
      } else {
         Object json = JsonUtil.toJsonValue(array);
         if (json instanceof String) {
            StringCodec stringCodec = StringCodec.INSTANCE;
            String quoted = JSONObject.quote((String) json);
            return stringCodec.encodeMessage(quoted);
         } else {
            StringCodec stringCodec = StringCodec.INSTANCE;
            return stringCodec.encodeMessage(json.toString());
         }
      }
   }

   @Override
   public Object createFromPayload(PayloadSource payload) {
      switch(this.type) {
      case 19:
         Bundle extras = (Bundle) payload.getPayload();
         Intent androidData = (Intent) extras.getParcelable("notification_data");
         return androidData != null ? new AndroidNotificationData(androidData) : null;
      default:
         return null;
      }
   }

   @Override
   public void onMethodCall(MethodCall call, MethodResult result) {
      ((ChannelReply) result).success(null);
   }

   public JsonMessageCodec(int type) {
      // Used by the static instances; the type is final, so the behaviour chosen here cannot
      // change later.
      this.type = type;
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
      // Because the declared return type is RuntimeException, callers can write "throw rethrow(e)"
      // and end a branch with a checked exception.
      throw (T) e;
   }

   /**
    * Does nothing when no instance of the widget exists. Otherwise it builds one RemoteViews from
    * the cached "response" and pushes it to every widget id. A tap on the root opens MainActivity.
    * A JSONException from malformed cached data is rethrown unchecked and stops the update.
    */
   public static void updateWidget(Context context) {
      try {
         AppWidgetManager manager = AppWidgetManager.getInstance(context);
         int[] ids = manager.getAppWidgetIds(new ComponentName(context, GroupWidget.class));
         if (ids.length != 0) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_group);
            Intent openApp = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(context, 0, openApp, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            int[] rowIds = GroupWidget.ROW_IDS;

            // All six rows start hidden; only rows that receive data are made visible below, so
            // rows beyond the data count stay hidden.
            for (int row = 0; row < 6; ++row) {
               views.setViewVisibility(rowIds[row], View.GONE);
            }

            SharedPreferences prefs = context.getSharedPreferences("localy_widget", Context.MODE_PRIVATE);
            String response = prefs.getString("response", null);
            // With no cached response, only the title and a prompt are set, and every row keeps
            // its initial visibility.
            if (response == null) {
               views.setTextViewText(R.id.title, "Localy");
               views.setTextViewText(R.id.subtitle, "Abra o Localy e escolha um grupo no mapa.");
            } else {
               JSONObject root = new JSONObject(response);
               JSONObject meta = root.optJSONObject("meta");
               // If no fetch time was stored, the current time is used, so the age is measured
               // from now.
               long fetchedAt = prefs.getLong("fetched_at", System.currentTimeMillis());
               Long parsedServerTime = parseTimestamp(meta != null ? meta.optString("server_time") : null);
               long now;
               if (parsedServerTime != null) {
                  // Example: with the fetch stored at device time 1,000,000 ms, a server_time of
                  // 5,000,000 ms and a device clock now at 1,060,000 ms, now becomes 5,060,000 ms.
                  // Row ages are then measured on the server's clock.
                  // Estimate the current server time from the time elapsed since the fetch.
                  now = System.currentTimeMillis() - fetchedAt + parsedServerTime;
               } else {
                  now = System.currentTimeMillis();
               }

               // With no override, the default of 86,400 s becomes 86,400,000 ms, and a missing
               // meta object gives the same value.
               long expiredAfterMillis = meta != null ? meta.optLong("expired_after_seconds", 86400L) * 1000L : 86400000L;
               Object colorsJson;
               try {
                  // Stored colors that fail to parse fall back to an empty object below, so every
                  // row then gets the default color.
                  String storedColors = prefs.getString("colors", "{}");
                  colorsJson = new JSONObject(storedColors != null ? storedColors : "{}");
               } catch (Throwable e) {
                  colorsJson = new ResultFailure(e);
               }

               JSONObject emptyColors = new JSONObject();
               JSONObject colors = (JSONObject)(colorsJson instanceof ResultFailure ? emptyColors : colorsJson);
               views.setTextViewText(R.id.title, prefs.getString("group_name", "Localy"));
               // The subtitle shows the local fetch time, not the server-adjusted time.
               views.setTextViewText(R.id.subtitle, "Lido às " + DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(fetchedAt)) + " · toque para abrir");
               JSONArray data = root.optJSONArray("data");
               if (data != null) {
                  // At most six entries are shown, matching the six row ids; any extra entries are
                  // ignored.
                  int count = Math.min(data.length(), 6);
                  for (int row = 0; row < count; ++row) {
                     JSONObject node = data.getJSONObject(row);
                     JSONObject user = node.optJSONObject("user");
                     // Without a user or id, the key stays empty, and that key is also used for
                     // the color lookup.
                     String userId = "";
                     if (user != null) {
                        String id = user.optString("id");
                        if (id != null) {
                           userId = id;
                        }
                     }

                     views.setViewVisibility(GroupWidget.ROW_IDS[row], View.VISIBLE);
                     views.setTextViewText(GroupWidget.ROW_NAME_IDS[row], user != null ? user.optString("name", "") : "");

                     String status = node.optString("status");
                     String statusText = "Sem localização";
                     // "paused" gets fixed text, and "never" keeps the no-location default. Any
                     // other status is timed from location.recorded_at, and a missing or
                     // unparseable time also keeps the default.
                     if (Equality.areEqual(status, "paused")) {
                        statusText = "Pausado";
                     } else if (!Equality.areEqual(status, "never")) {
                        JSONObject location = node.optJSONObject("location");
                        Long recordedAt = parseTimestamp(location != null ? location.optString("recorded_at") : null);
                        if (recordedAt != null) {
                           // A recorded time later than now is clamped to an age of 0 and shows as
                           // the current moment.
                           long age = Math.max(0L, now - recordedAt.longValue());
                           long staleAfterMillis = node.optLong("stale_after_seconds", 900L) * 1000L;
                           // Integer division picks the bucket: under 1 minute, minutes under 60,
                           // hours under 1440 minutes, then days. Example: 150 minutes gives 150 /
                           // 60 = 2 hours.
                           long minutes = age / 60000L;
                           String ageText;
                           if (minutes < 1L) {
                              ageText = "agora";
                           } else if (minutes < 60L) {
                              ageText = "há " + minutes + " min";
                           } else if (minutes < 1440L) {
                              ageText = "há " + minutes / 60L + " h";
                           } else {
                              ageText = "há " + minutes / 1440L + " dia(s)";
                           }

                           // Checks run in order: expired first, then unavailable and stale, then
                           // stale, then fresh. Example: with the default 900 s (900,000 ms), a
                           // 20-minute age of 1,200,000 ms is stale and shows the stale prefix
                           // with "há 20 min".
                           if (age >= expiredAfterMillis) {
                              statusText = "Sem atualização";
                           } else if (Equality.areEqual(node.optString("status"), "unavailable") && age >= staleAfterMillis) {
                              statusText = "Indisponível · " + ageText;
                           } else if (age >= staleAfterMillis) {
                              statusText = "Desatualizada · " + ageText;
                           } else if (ageText.equals("agora")) {
                              statusText = "Agora";
                           } else {
                              statusText = ageText;
                           }
                        }
                     }

                     views.setTextViewText(GroupWidget.ROW_STATUS_IDS[row], statusText);
                     // The color comes from the stored map under the user id; absent ids use the
                     // fixed fallback.
                     views.setTextColor(GroupWidget.ROW_COLOR_IDS[row], colors.has(userId) ? colors.getInt(userId) : -6381922);
                  }
               }
            }

            // The same views object goes to every widget id, so all instances show the same group.
            for (int widgetId : ids) {
               manager.updateAppWidget(widgetId, views);
            }
         }
      } catch (JSONException e) {
         throw rethrow(e);
      }
   }

   /**
    * Returns epoch milliseconds for a string Instant.parse accepts, and null for null, empty or
    * unparseable input. A parse failure is never thrown to the caller.
    */
   public static Long parseTimestamp(String value) {
      Long result = null;
      if (value != null && value.length() != 0) {
         Object parsed;
         try {
            parsed = Instant.parse(value).toEpochMilli();
         } catch (Throwable e) {
            parsed = new ResultFailure(e);
         }

         if (!(parsed instanceof ResultFailure)) {
            result = (Long)parsed;
         }
      }

      return result;
   }
}
