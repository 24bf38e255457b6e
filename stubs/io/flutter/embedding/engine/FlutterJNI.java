// Stands in for io.flutter.embedding.engine.FlutterJNI (Flutter engine's JNI bridge); no engine exists here.
package io.flutter.embedding.engine;

import java.nio.ByteBuffer;

public class FlutterJNI {
    public void invokePlatformMessageEmptyResponseCallback(int replyId) {
    }

    public void invokePlatformMessageResponseCallback(int replyId, ByteBuffer message, int position) {
    }

    public void removeIsDisplayingFlutterUiListener(unnamed.ViewTeardown listener) {
    }

    public boolean getIsSoftwareRenderingEnabled() {
        return false;
    }
}
