/*
 * Offers a face-beauty engine whose every interface method does nothing: void calls return at
 * once, detection, lists, names and drawables give null, and beautify calls give 0 with the buffer
 * untouched. The working code is two helpers for photo frames. buildPhotoInfo parses an optional
 * location-and-weather JSON string, merges it with the address, timer and frame, style and beam
 * choices, and returns a new JSON string. mapPhotoInfoToForegroundInfo copies a PhotoInfo into a
 * frame foreground, blanking missing text, and stamps date fields from the current clock.
 */
package com.velnenor.android.facebeauty.engine;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.velnenor.styleeditor.R;
import com.velnenor.styleeditor.filtershow.filters.ImageFilterFrameCreator;
import com.velnenor.styleeditor.util.DateFormatter;
import com.velnenor.styleeditor.util.PhotoInfo;
import com.velnenor.styleportrait.neo.engineapi.RendererManagerProxy;

import java.util.Calendar;

public class LocalFaceBeautyEngine implements FaceBeautyEngine {

    public static final int BS_BRIGHT = 90;

    public static final int BEAUTYMODE_NONE = 0;
    public static final int BEAUTYMODE_STYLE = 1;
    public static final int BEAUTYMODE_BEAM = 2;
    public static final int BEAUTYMODE_ALL = 3;

    /**
     * The context is not kept, so the instance holds no state.
     */
    public LocalFaceBeautyEngine(Context context) {
        // NA
    }

    @Override
    public void initEngine() {
        // NA
    }

    @Override
    public void releaseEngine() {
        // NA
    }

    @Override
    public void realClear() {
        // NA
    }

    @Override
    public void realRelease() {
        // NA
    }

    @Override
    public RendererManagerProxy.FaceRect[] faceDetectRgb(byte[] data, int width, int height,
            int dataRotation, float bitmapScale, RendererManagerProxy.FaceRect[] rectList) {
        // Returns null rather than an empty array, so callers must null-check before reading
        // faces.
        return null;
    }

    @Override
    public RendererManagerProxy.FaceRect[] faceDetectYuv(byte[] data, int width, int height,
            int dataRotation) {
        return null;
    }

    @Override
    public void realAddYuvWithDifferentStyle(byte[] data, Rect faceRect, int[] styles,
            int beautyMode, int[] beauty, boolean mirror, int[] params, int dataRotation) {
        // NA
    }

    @Override
    public int beautyStyleRgbWithDifferentStyle(int[] indexArray, int[] styles, int beautyMode,
            byte[] data, int width, int height, int dataRotation,
            RendererManagerProxy.FaceRect[] rectList) {
        return 0;
    }

    public int beautyStyleRgbWithDifferentStyle(int[] indexArray, int beautyMode,
            int[] styles, boolean needRotate, int frameStyle, byte[] data, int width, int height,
            int dataRotation, String info, long timer, int[] params) {
        return 0;
    }

    @Override
    public int[] getStyleList() {
        return null;
    }

    @Override
    public int[] getBeamList() {
        return null;
    }

    @Override
    public int[] getFrameList() {
        return null;
    }

    @Override
    public String getStyleName(int id) {
        return null;
    }

    @Override
    public Drawable getNoneStyleDemo(int angle) {
        return null;
    }

    @Override
    public Drawable getStyleDemo(int id, int angle) {
        return null;
    }

    @Override
    public Drawable getBeamDemo(int id, int angle) {
        return null;
    }

    @Override
    public Drawable getFrameDemo(int id, int angle) {
        return null;
    }

    @Override
    public Drawable getFrame(int frameId, Rect rect, int angle, String info, long timer) {
        return null;
    }

    /**
     * Build a PhotoInfo with extra information then convert to json string
     */
    public String buildPhotoInfo(String locationAndWeather, String address, long timer,
            int frameId, int styleId, int styleIntensity, int beamId, int beamIntensity) {
        // Starts from an empty PhotoInfo so the getters below have an object to read when no
        // location-and-weather JSON is given.
        PhotoInfo locAndWea = new PhotoInfo();
        if (!TextUtils.isEmpty(locationAndWeather)) {
            locAndWea = PhotoInfo.fromJson(locationAndWeather);
        }
        // Only weather, temperature and place fields come from the parsed JSON; the address, timer
        // and the frame, style and beam ids come from the arguments.
        PhotoInfo photoInfo = new PhotoInfo(address, locAndWea.getWeather(),
                locAndWea.getTemperature(), locAndWea.getAddressStr(), locAndWea.getProvince(),
                locAndWea.getCity(), locAndWea.getDistrict(), locAndWea.getStreetName(),
                locAndWea.getStreetNumber(), timer, frameId, styleId, styleIntensity, beamId,
                beamIntensity);
        return PhotoInfo.toJson(photoInfo);
    }

    /**
     * Treats null, empty and the literal text "null" alike, e.g. "null" becomes "", so that text
     * never reaches the frame.
     */
    private static String fixNullString(String input) {
        if (TextUtils.isEmpty(input) || TextUtils.equals(input, "null")) {
            return "";
        }
        return input;
    }

    /**
     * Map the PhotoInfo to ForegroundInfo
     */
    public static void mapPhotoInfoToForegroundInfo(Context context, PhotoInfo photoInfo,
            ImageFilterFrameCreator.ForegroundInfo foreground) {
        // Without both objects there is nothing to map, so the foreground is left as it was.
        if (photoInfo == null || foreground == null) {
            return;
        }

        String city = fixNullString(photoInfo.getCity());
        String province = fixNullString(photoInfo.getProvince());
        // An empty city leaves foreground.city unchanged. When the city name contains the province
        // name, e.g. province "Abc" and city "Abc City", the province "Abc" is shown instead.
        if (!TextUtils.isEmpty(city)) {
            if (!TextUtils.isEmpty(province) && city.contains(province)) {
                foreground.city = province;
            } else {
                foreground.city = city;
            }
        }
        foreground.district = fixNullString(photoInfo.getDistrict());
        foreground.street = fixNullString(photoInfo.getStreetName());
        foreground.streetNumber = fixNullString(photoInfo.getStreetNumber());
        // Joined with no separator; an empty district or street just drops out, while
        // foreground.city keeps any earlier value if the city was empty.
        foreground.location = foreground.city + foreground.district + foreground.street;

        foreground.weather = photoInfo.getWeather();
        // A negative weather value blanks the temperature; otherwise the centigrade string
        // resource formats the temperature.
        if (foreground.weather > -1
               && foreground.weather >= 0) {
            foreground.temperature = context.getString(R.string.centigrade,
                    photoInfo.getTemperature());
        } else {
            foreground.temperature = "";
        }

        // Date fields use the moment of this call, not the timer in the PhotoInfo; one Calendar
        // feeds all five formats so they describe the same instant.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        DateFormatter dateFormatter = DateFormatter.getFormatter(context);
        foreground.date = dateFormatter.format(
                calendar.getTime(), DateFormatter.FORMAT_MONTH_DAY_AND_YEAR);
        foreground.month = dateFormatter.format(
                calendar.getTime(), DateFormatter.FORMAT_MONTH);
        foreground.day = dateFormatter.format(
                calendar.getTime(), DateFormatter.FORMAT_DAY);
        foreground.weekday = dateFormatter.format(
                calendar.getTime(), DateFormatter.FORMAT_WEEKDAY);
        foreground.year = dateFormatter.format(
                calendar.getTime(), DateFormatter.FORMAT_YEAR);
    }
}
