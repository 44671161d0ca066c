package com.velnenor.styleeditor.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * What is known about a photo: where and in what weather it was taken, and the frame, style and
 * beam it was shot with. It travels as JSON: the weather service builds it, the engines read it,
 * and the editor reads the style name, catch light and original name that it saved with a picture.
 * Numbers that are not known are -1.
 */
public class PhotoInfo {

    private String address;
    private int weather = -1;
    private int temperature = -1;
    private String addrStr;
    private String province;
    private String city;
    private String district;
    private String streetName;
    private String streetNumber;
    private long timer = -1;
    private int frameId = -1;
    private int styleId = -1;
    private int styleIntensity = -1;
    private int beamId = -1;
    private int beamIntensity = -1;
    private String styleName;
    private int catchLight = -1;
    private String originalName;

    public PhotoInfo() {
    }

    public PhotoInfo(String address, int weather, int temperature, String addrStr,
            String province, String city, String district, String streetName,
            String streetNumber, long timer, int frameId, int styleId, int styleIntensity,
            int beamId, int beamIntensity) {
        this.address = address;
        this.weather = weather;
        this.temperature = temperature;
        this.addrStr = addrStr;
        this.province = province;
        this.city = city;
        this.district = district;
        this.streetName = streetName;
        this.streetNumber = streetNumber;
        this.timer = timer;
        this.frameId = frameId;
        this.styleId = styleId;
        this.styleIntensity = styleIntensity;
        this.beamId = beamId;
        this.beamIntensity = beamIntensity;
    }

    /**
     * Returns null for text that is not a JSON object; members it lacks keep their defaults.
     */
    public static PhotoInfo fromJson(String json) {
        try {
            return new Gson().fromJson(json, PhotoInfo.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson(PhotoInfo info) {
        return new Gson().toJson(info);
    }

    public int getWeather() {
        return weather;
    }

    public int getTemperature() {
        return temperature;
    }

    public String getAddressStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreetName() {
        return streetName;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getStyleName() {
        return styleName;
    }

    /**
     * @return the catch light index, or -1 for none.
     */
    public int getCatchLight() {
        return catchLight;
    }

    public String getOriginalName() {
        return originalName;
    }

    public boolean hasDeco() {
        return frameId != -1;
    }
}
