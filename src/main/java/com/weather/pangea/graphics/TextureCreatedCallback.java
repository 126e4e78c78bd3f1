package com.weather.pangea.graphics;

/**
 * Told by the native side when the texture it was asked to create exists on the GL thread.
 */
public interface TextureCreatedCallback {

    void onTextureCreated(Texture texture);
}
