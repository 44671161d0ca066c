package com.velnenor.android.addoncamera.styleportrait.device;

/**
 * To access Sony specific extensions on Camera Parameters.
 */
public class CameraExtensionValues {

    /** Key for Sony TorchFlash. */
    public static final String KEY_EX_TORCH_FLASH_DUTY = "flash-duty";

    /** Key for Sony ShutterSound. */
    public static final String KEY_EX_SHUTTER_SOUND = "key-sony-ext-shuttersound";

    /** Key for Sony camera mode. */
    public static final String KEY_EX_SONY_CAMERA_MODE = "sony-camera-mode";

    /** Key for Sony SceneRecognition. */
    public static final String KEY_EX_SONY_CAMERA_MODE_SCENCE_RECOGNITION = "scene-recognition";

    /** Key for front SceneRecognition. */
    public static final String KEY_EX_SONY_CAMERA_MODE_FRONT_SCENCE_RECOGNITION = "front-scene-recognition";

}
