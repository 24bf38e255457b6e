/*
 * Each constant holds one Flutter manifest meta-data key string in key. The constants ending in
 * FALLBACK hold a second key name for the same setting as the constant before them.
 */
package unnamed;

// Flutter's manifest meta-data keys read by its application info loader.
public enum MetaKeys {
    ENDPOINT("io.flutter.embedding.android.AOTSharedLibraryName"),
    ENDPOINT_FALLBACK("io.flutter.embedding.engine.loader.FlutterLoader.aot-shared-library-name"),
    TOKEN("io.flutter.embedding.android.VmSnapshotData"),
    SECRET("io.flutter.embedding.android.IsolateSnapshotData"),
    ALT_ENDPOINT("io.flutter.embedding.android.FlutterAssetsDir"),
    ALT_ENDPOINT_FALLBACK("io.flutter.embedding.engine.loader.FlutterLoader.flutter-assets-dir");

    public final String key;

    MetaKeys(String key) {
        this.key = key;
    }
}
