/*
 * Fetches weather for a location from an external weather app and converts its rows into
 * UniformWeather objects. A query runs under one lock. The initial state registers a receiver,
 * asks the app's service to add a city for the coordinates, and waits up to a timeout. The
 * receiver, holding the same lock, passes broadcasts to the current state, which records the city
 * id and wakes the caller on success or error. queryWeather then either reads the forecast and
 * today's info from the app's content provider or cleans up, possibly deleting the added city,
 * before returning to the initial state for the next call.
 */
package com.velnenor.uniformnatureinfo.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.Time;

import com.velnenor.uniformnatureinfo.location.UniformLocation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Works as a state machine over three State objects: mState starts at mStateInitial and changes
 * only through setState, which is only ever given one of those three.
 */
@Deprecated
public class WeatherMasterTianQiTong implements WeatherMaster {

    private static final String TAG = "WeatherMasterTianQiTong";
    private static final boolean LOGD = false;

    private static final String FIELD_CITY_WEATHER_INFO_TEMPERATURE = "temperature";

    private static final String FIELD_CITY_WEATHER_INFO_SUNRISE = "sunrise";

    private static final String FIELD_CITY_WEATHER_INFO_SUNSET = "sunset";

    private static final String FIELD_FORECAST_CITY_NAME = "city_name";

    private static final String FIELD_FORECAST_REGION_NAME = "region_name";

    private static final String FIELD_FORECAST_DATE = "date";

    private static final String FIELD_FORECAST_DAY_CODE = "day_code";

    private static final String FIELD_FORECAST_DAY_TEMP = "day_temp";

    private static final String FIELD_FORECAST_NIGHT_CODE = "night_code";

    private static final String FIELD_FORECAST_NIGHT_TEMP = "night_temp";

    /**
     * Columns requested from the per-city info URI; TodayWeatherInfo.build reads all three, while
     * checkCityExist only counts the rows returned.
     */
    private static final String[] PROJECTION_CITY_WEATHER_INFO = new String[] {
            FIELD_CITY_WEATHER_INFO_TEMPERATURE, FIELD_CITY_WEATHER_INFO_SUNRISE,
            FIELD_CITY_WEATHER_INFO_SUNSET
    };

    /**
     * Columns requested from the forecast URI; retrieveWeatherData looks up the date, both codes
     * and both temperatures by column name.
     */
    final String[] PROJECTION_FORECAST = new String[] {
            FIELD_FORECAST_CITY_NAME, FIELD_FORECAST_REGION_NAME, FIELD_FORECAST_DATE,
            FIELD_FORECAST_DAY_CODE, FIELD_FORECAST_DAY_TEMP, FIELD_FORECAST_NIGHT_CODE,
            FIELD_FORECAST_NIGHT_TEMP
    };

    /**
     * Original weather codes
     */
    public static final int QING = 0;

    public static final int DUOYUN = 1;

    public static final int YIN = 2;

    public static final int ZHENYU = 3;

    public static final int LEIZHENYU = 4;

    public static final int LEIYU_BINGBAO = 5;

    public static final int YUJIAXUE = 6;

    public static final int XIAOYU = 7;

    public static final int ZHONGYU = 8;

    public static final int DAYU = 9;

    public static final int BAOYU = 10;

    public static final int DABAOYU = 11;

    public static final int TEDABAOYU = 12;

    public static final int ZHENXUE = 13;

    public static final int XIAOXUE = 14;

    public static final int ZHONGXUE = 15;

    public static final int DAXUE = 16;

    public static final int BAOXUE = 17;

    public static final int WU = 18;

    public static final int DONGYU = 19;

    public static final int SHACHENBAO = 20;

    public static final int XIAO_DAO_ZHONGYU = 21;

    public static final int ZHONG_DAO_DAYU = 22;

    public static final int DA_DAO_BAOYU = 23;

    public static final int BAOYU_DABAOYU = 24;

    public static final int DA_DAO_TEDABAOYU = 25;

    public static final int XIAO_DAO_ZHONGXUE = 26;

    public static final int ZHONG_DAO_DAXUE = 27;

    public static final int DA_DAO_BAOXUE = 28;

    public static final int FUCHEN = 29;

    public static final int YANGSHA = 30;

    public static final int QIANGSHACHENBAO = 31;

    /**
     * No case in convert matches NONE, so it maps to WEATHER_NONE like any other unlisted code.
     */
    public static final int NONE = -1;

    private static final String KEY_NAME_API_KEY = "apikey";

    private static final String KEY_VALUE_API_KEY = "YOUR_API_KEY";

    /**
     * Extra key carrying the app's city id, both in the city-id broadcast and in the delete intent
     * sent by removeCity.
     */
    private static final String KEY_CITY_ID = "tqt_code";

    /**
     * This and the two actions below are registered together in sendRequest, and the receiver
     * routes each one to a different State event.
     */
    private static final String FILTER_RECEIVE_CITY_ID = "sina.mobile.tianqitong.action.bc_access_to_data_city_code";

    private static final String LATITUDE = "latitude";

    private static final String LONGITUDE = "longitude";

    private static final String ACTION_ADD_CITY = "sina.mobile.tianqitong.action.startservice.add_city_According_to_latitude_and_longitude";

    private static final String ACTION_DELETE_CITY = "sina.mobile.tianqitong.action.startservice.delete_city";

    private static final String FILTER_QUERY_WEATHER_SUCCESS = "sina.mobile.tianqitong.action.bc_access_to_data";

    private static final String FILTER_ADD_CITY_ERROR = "sina.mobile.tianqitong.action.bc_access_to_data_error";

    /**
     * The city id is appended as text to these query URIs, so a null id becomes the literal
     * characters "null".
     */
    private static final String URI_FORECAST = "content://sina.mobile.tianqitong.Citys/forecasts?tqt_code=";

    private static final String URI_CITY_WEATHER_INFO = "content://sina.mobile.tianqitong.Citys/city_weather_infos?tqt_code=";

    /**
     * 31 * 1000 = 31,000 ms, the longest that sendRequest blocks waiting for a result broadcast.
     */
    private static final int TIMEOUT = 31 * 1000;

    /**
     * Initial capacity only; the list still grows if the provider returns more rows.
     */
    private static final int INIT_FORECAST_SIZE = 7;

    private StateInitial mStateInitial = new StateInitial();

    private StateWaitResult mStateWaitResult = new StateWaitResult();

    private StateQuerySuccess mStateQuerySuccess = new StateQuerySuccess();

    private final Object mLock = new Object();

    /**
     * Whether the city id was already in the provider when its id arrived; cleanup deletes the
     * city only when this is false.
     */
    private boolean mCityAlreadyExist = false;

    /**
     * Taken from the success broadcast's need_to_remove extra; when true, the city is deleted
     * after its data has been read.
     */
    private boolean mNeedToRemove;

    /**
     * Set after each wait in sendRequest; queryWeather uses it to choose between timeout cleanup
     * and failure cleanup while the state is still waiting.
     */
    private boolean mIsTimeout = false;

    private State mState = mStateInitial;

    private BroadcastReceiver mReceiver = new SinaWeatherReceiver();

    private Context mContext;

    private UniformLocation mLocation;

    /**
     * Coordinates of the pending request. Each broadcast's extras are compared with them so that
     * results for other coordinates are ignored.
     */
    private double mLatitude;

    private double mLongitude;

    /**
     * City id for the pending request; reset to null at each new request and set only when a
     * matching city-id broadcast arrives.
     */
    String mCityId;

    /**
     * Rows from the last query; cleared at the start of every query and filled only on the success
     * path.
     */
    private List<UniformWeather> mResult = null;

    /**
     * Volatile so the unsynchronized first check in getInstance sees a fully constructed instance.
     */
    private static volatile WeatherMasterTianQiTong mInstance;

    /**
     * Keeps the application context rather than the one given, so the singleton does not hold a
     * shorter-lived context; with a null context every query yields null.
     */
    private WeatherMasterTianQiTong(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
        } else {
            mContext = null;
        }
    }

    /**
     * A null context returns whatever instance exists, which is null if none was created yet;
     * otherwise the instance is created once, under the class lock.
     */
    public static WeatherMasterTianQiTong getInstance(Context context) {
        if (null == context) {
            return mInstance;
        }
        if (mInstance == null) {
            synchronized (WeatherMasterTianQiTong.class) {
                if (mInstance == null) {
                    mInstance = new WeatherMasterTianQiTong(context);
                }
            }
        }
        return mInstance;
    }

    @Override
    public UniformCurrentCondition getCurrentCondition(UniformLocation location) {
        return null;
    }

    @Override
    public UniformWeather getWeather(UniformLocation location) {
        // Both getters hold mLock for the whole query, so concurrent callers run one request at a
        // time; the nested lock in queryWeather is reentrant.
        synchronized (mLock) {
            queryWeather(location);
            // The first element is whichever kept row the forecast cursor yielded first; null when
            // the query failed or kept no rows.
            return (mResult == null || mResult.isEmpty()) ? null : mResult.get(0);
        }
    }

    @Override
    public UniformWeather[] getForecastWeather(UniformLocation location) {
        synchronized (mLock) {
            queryWeather(location);
            // The array keeps the list's order, that is, the order of the provider's cursor.
            return (mResult == null || mResult.isEmpty()) ? null : mResult
                    .toArray(new UniformWeather[mResult.size()]);
        }
    }

    @Override
    public UniformForecast[] getForecast(UniformLocation location) {
        return null;
    }

    /**
     * Runs one full request cycle synchronously on the caller's thread and leaves the outcome in
     * mResult.
     */
    private void queryWeather(UniformLocation location) {
        if (mContext == null || location == null) {
            mResult = null;
            return;
        }

        synchronized (mLock) {
            // Cleared first so that a failed or timed-out request returns null rather than the
            // previous result.
            mResult = null;
            mLocation = location;
            // In the initial state this blocks until a broadcast arrives or the wait ends.
            // Afterwards, a waiting state means no success broadcast came, and a success state
            // means the data is ready. The initial state means the error broadcast already did the
            // cleanup.
            mState.sendRequest();
            if (mState == mStateWaitResult) {
                // A wait longer than the timeout means no reply came. Any other end of the wait
                // while still in the waiting state, such as an interrupt, is cleaned up as a
                // failed query.
                if (mIsTimeout) {
                    mState.timeout();
                } else {
                    mState.receiveQueryFailedResult();
                }
            } else if (mState == mStateQuerySuccess) {
                mState.queryWeatherDatabase();
            }
        }
    }

    /**
     * Only state that starts a request; every path out of the other states returns here.
     */
    private class StateInitial extends State {
        @Override
        void sendRequest() {
            mLatitude = mLocation.latitude;
            mLongitude = mLocation.longitude;
            // The receiver is registered before the service is started, so a fast reply is not
            // lost.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(FILTER_ADD_CITY_ERROR);
            intentFilter.addAction(FILTER_QUERY_WEATHER_SUCCESS);
            intentFilter.addAction(FILTER_RECEIVE_CITY_ID);
            mContext.registerReceiver(mReceiver, intentFilter);
            mCityId = null;
            final Intent intent1 = new Intent(ACTION_ADD_CITY);
            intent1.putExtra(LATITUDE, mLatitude);
            intent1.putExtra(LONGITUDE, mLongitude);
            // The state is set before startService because the receiver drops every broadcast
            // unless the state is the waiting one.
            setState(mStateWaitResult);
            try {
                mContext.startService(intent1);
            } catch (RuntimeException e) {
                mContext.unregisterReceiver(mReceiver);
                setState(mStateInitial);
                throw e;
            }

            long start = System.currentTimeMillis();
            try {
                // wait releases mLock, which lets onReceive take it and call the waiting state,
                // whose notify ends the wait early. A receiver registered without a handler runs
                // on the main thread, so calling a getter from that thread leaves this wait to run
                // its full 31 seconds.
                mLock.wait(TIMEOUT);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and drops any city id. mIsTimeout then comes out
                // false, so queryWeather handles this as a failed query.
                Thread.currentThread().interrupt();
                mCityId = null;
            }
            long now = System.currentTimeMillis();
            // True only when more than 31,000 ms passed; a notify after 2,000 ms gives false.
            mIsTimeout = ((now - start) > TIMEOUT);
        }
    }

    /**
     * Accepts the three broadcast events and the two cleanup paths that queryWeather can trigger.
     */
    private class StateWaitResult extends State {

        @Override
        void receiveCityId(Intent intent) {
            // Missing extras default to 0.0, so a broadcast without coordinates matches only a
            // request at 0,0.
            double latitude = intent.getDoubleExtra(LATITUDE, 0.0);
            double longitude = intent.getDoubleExtra(LONGITUDE, 0.0);
            if (doubleEquals(latitude, mLatitude)
                    && doubleEquals(longitude, mLongitude)) {
                mCityId = intent.getStringExtra(KEY_CITY_ID);
                if (mCityId != null) {
                    mCityAlreadyExist = checkCityExist(mContext, mCityId);
                }
            }
        }

        @Override
        void receiveQuerySuccessResult(Intent intent) {
            double latitude = intent.getDoubleExtra(LATITUDE, 0.0);
            double longitude = intent.getDoubleExtra(LONGITUDE, 0.0);
            if (doubleEquals(latitude, mLatitude)
                    && doubleEquals(longitude, mLongitude)) {
                // Unregistered while still under the lock, so no later broadcast for this request
                // reaches the receiver.
                mContext.unregisterReceiver(mReceiver);
                mNeedToRemove = intent.getBooleanExtra("need_to_remove", false);
                setState(mStateQuerySuccess);
                // onReceive already holds mLock. The notified thread in sendRequest resumes only
                // after onReceive releases the lock, by which time the state is already success.
                synchronized (mLock) {
                    mLock.notify();
                }
            }

        }

        @Override
        void receiveQueryFailedResult() {
            // Reached from the error broadcast, or from queryWeather when the wait ended without a
            // timeout or success. The city is deleted only if it exists now and had not existed
            // when its id arrived.
            mContext.unregisterReceiver(mReceiver);
            if (!mCityAlreadyExist && checkCityExist(mContext, mCityId)) {
                removeCity(mContext, mCityId);
            }
            setState(mStateInitial);
            // Wakes the caller when it is still waiting; when queryWeather itself made this call,
            // no thread is waiting and the notify has no effect.
            synchronized (mLock) {
                mLock.notify();
            }
        }

        @Override
        void timeout() {
            // Called by queryWeather on the caller's thread after the wait ran out; no notify is
            // needed because that thread is the one running.
            mContext.unregisterReceiver(mReceiver);
            if (!mCityAlreadyExist && checkCityExist(mContext, mCityId)) {
                removeCity(mContext, mCityId);
            }
            setState(mStateInitial);
        }

    }

    private class StateQuerySuccess extends State {

        @Override
        void queryWeatherDatabase() {
            // The data is read before any deletion, so the city's rows are still in the provider.
            mResult = retrieveWeatherData(mCityId);
            if (mNeedToRemove) {
                removeCity(mContext, mCityId);
            }

            // Back to the initial state so the next query sends a fresh request.
            setState(mStateInitial);
        }
    }

    /**
     * Sends each broadcast to the current state while a result is awaited; otherwise it is ignored.
     */
    private class SinaWeatherReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (mLock) {
                if (mState != mStateWaitResult) {
                    return;
                }
                String action = intent.getAction();
                if (FILTER_RECEIVE_CITY_ID.equals(action)) {
                    mState.receiveCityId(intent);
                } else if (FILTER_QUERY_WEATHER_SUCCESS.equals(action)) {
                    mState.receiveQuerySuccessResult(intent);
                } else if (FILTER_ADD_CITY_ERROR.equals(action)) {
                    mState.receiveQueryFailedResult();
                }
            }

        }

    }

    /**
     * Every event in the base class throws UnsupportedOperationException naming the subclass, so
     * an event in a state that does not override it fails at once.
     */
    private class State {

        @Override
        public String toString() {
            return getClass().getSimpleName();
        }

        void sendRequest() {
            throw new UnsupportedOperationException(getClass().toString());
        }

        void receiveCityId(Intent intent) {
            throw new UnsupportedOperationException(getClass().toString());
        }

        void receiveQuerySuccessResult(Intent intent) {
            throw new UnsupportedOperationException(getClass().toString());
        }

        void receiveQueryFailedResult() {
            throw new UnsupportedOperationException(getClass().toString());
        }

        void queryWeatherDatabase() {
            throw new UnsupportedOperationException(getClass().toString());
        }

        void timeout() {
            throw new UnsupportedOperationException(getClass().toString());
        }
    }

    private void setState(State state) {
        mState = state;
    }

    /**
     * Today's local date as yyyy-MM-dd text, matching the form that retrieveWeatherData compares
     * with the forecast date column.
     */
    private static String today() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());

        return f.format(cal.getTime());
    }

    /**
     * Raw offset in hours, without daylight saving; for example 19,800,000 ms / 3,600,000 = 5.5.
     */
    static double getCurrentTimeZone() {
        TimeZone timeZone = TimeZone.getDefault();
        return timeZone.getRawOffset() / (3600 * 1000f);
    }

    /**
     * Parses HH:mm text. On a parse failure it prints the stack trace and returns an unset Time.
     * TodayWeatherInfo.set takes only the hour, minute and second from the result.
     */
    private static Time formatTime(String string) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Date date = null;
        Time time = new Time();
        try {
            date = format.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (null != date) {
            time.set(date.getTime());
            time.normalize(false);
        }
        return time;
    }

    /**
     * @param code cityCode
     * @return true if the city exist in Sina database
     */
    private static boolean checkCityExist(Context context, String code) {
        Uri uri = Uri.parse(URI_CITY_WEATHER_INFO + code);
        Cursor c = context.getContentResolver().query(uri, PROJECTION_CITY_WEATHER_INFO, null,
                null,
                null);

        // A null cursor counts as the city not existing.
        boolean exist = false;

        if (c != null) {
            exist = c.getCount() > 0;
            c.close();
        }
        return exist;
    }

    /**
     * Only starts the app's delete service; nothing waits for or checks the outcome.
     */
    private static void removeCity(Context context, String cityCode) {
        Intent delIntent = new Intent(ACTION_DELETE_CITY);
        delIntent.putExtra(KEY_NAME_API_KEY, KEY_VALUE_API_KEY);
        delIntent.putExtra(KEY_CITY_ID, cityCode);
        context.startService(delIntent);
    }

    /**
     * Tolerance of 1e-8 degrees: 30.0 and 30.000000005 match, 30.0 and 30.0000001 do not.
     */
    private static boolean doubleEquals(double lhs, double rhs) {
        return Math.abs(lhs - rhs) <= 1e-8;
    }

    /**
     * Keeps only forecast rows dated today or later. Today's row also receives the current
     * temperature and a current weather type.
     */
    private List<UniformWeather> retrieveWeatherData(String cityId) {
        TodayWeatherInfo todayWeatherInfo = TodayWeatherInfo.build(mContext, cityId);
        Uri uri = Uri.parse(URI_FORECAST + cityId);

        Cursor cursor = mContext.getContentResolver().query(uri,
                PROJECTION_FORECAST, null, null,
                null);

        // Null when the query returns no cursor or no rows, which leaves mResult null and makes
        // both getters return null.
        if (cursor == null) {
            return null;
        }

        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        int index_date = cursor.getColumnIndex(FIELD_FORECAST_DATE);
        int index_temp_day_code = cursor.getColumnIndex(FIELD_FORECAST_DAY_CODE);
        int index_temp_night_code = cursor.getColumnIndex(FIELD_FORECAST_NIGHT_CODE);
        int index_temp_day = cursor.getColumnIndex(FIELD_FORECAST_DAY_TEMP);
        int index_temp_night = cursor.getColumnIndex(FIELD_FORECAST_NIGHT_TEMP);

        UniformWeather uWeather = new UniformWeather();
        List<UniformWeather> uWeatherList = new ArrayList<UniformWeather>(INIT_FORECAST_SIZE);
        do {
            // Recomputed for every row, so the comparison uses the date at that moment.
            String today = today();
            Time forecastTime = formatDate(cursor.getString(index_date));
            // Compared as text with the yyyy-MM-dd column. The current type follows the day code
            // between sunrise and sunset, and the night code otherwise.
            if (today.equals(cursor.getString(index_date))) {
                uWeather.temperature = todayWeatherInfo.getTemperature();
                if (todayWeatherInfo.isDayTime()) {
                    uWeather.weatherType = convert(cursor.getInt(index_temp_day_code), false); // day
                } else {
                    uWeather.weatherType = convert(cursor.getInt(index_temp_night_code), true); // night
                }
                uWeather.weatherTypeDay = convert(cursor.getInt(index_temp_day_code), false); // day
                uWeather.temperatureDay = cursor.getInt(index_temp_day);
                uWeather.weatherTypeNight = convert(cursor.getInt(index_temp_night_code), true); // night
                uWeather.temperatureNight = cursor.getInt(index_temp_night);
                uWeather.date = forecastTime.toMillis(false);
                uWeatherList.add(uWeather);
            } else if (forecastTime.after(formatDate(today))) {
                UniformWeather w = new UniformWeather();
                w.weatherTypeDay = convert(cursor.getInt(index_temp_day_code), false); // day
                w.temperatureDay = cursor.getInt(index_temp_day);
                w.weatherTypeNight = convert(cursor.getInt(index_temp_night_code), true); // night
                w.temperatureNight = cursor.getInt(index_temp_night);
                w.date = forecastTime.toMillis(false);
                uWeatherList.add(w);
            }
        } while (cursor.moveToNext());
        cursor.close();
        return uWeatherList;
    }

    /**
     * Holds the current temperature plus today's sunrise and sunset, read from the per-city info
     * URI; the temperature stays -1 when no row is found.
     */
    private static class TodayWeatherInfo {
        private int mTemperature = -1;

        private Time mSunrise = new Time();

        private Time mSunset = new Time();

        public void set(int temperature, String sunrise, String sunset) {
            mTemperature = temperature;
            Time now = new Time();
            now.set(System.currentTimeMillis());

            Time temp = WeatherMasterTianQiTong.formatTime(sunrise);
            // Moves the parsed time of day onto today's date, so it can be compared with the
            // current time.
            mSunrise.set(temp.second, temp.minute, temp.hour, now.monthDay, now.month, now.year);

            temp = WeatherMasterTianQiTong.formatTime(sunset);
            mSunset.set(temp.second, temp.minute, temp.hour, now.monthDay, now.month, now.year);
        }

        public int getTemperature() {
            return mTemperature;
        }

        /**
         * Strictly between sunrise and sunset; at exactly sunrise or sunset this returns false and
         * the night code is used.
         */
        public boolean isDayTime() {
            Time cur = new Time();
            cur.set(System.currentTimeMillis());
            return cur.after(mSunrise) && cur.before(mSunset);
        }

        /**
         * Returns the default info when the cursor is null or has no rows.
         */
        public static TodayWeatherInfo build(Context context, String cityId) {
            Uri uri = Uri.parse(URI_CITY_WEATHER_INFO + cityId);
            Cursor cursor = context.getContentResolver().query(uri,
                    PROJECTION_CITY_WEATHER_INFO, null,
                    null, null);
            TodayWeatherInfo info = new TodayWeatherInfo();
            if (cursor != null) {
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return info;
                }

                int index_temperature = cursor
                        .getColumnIndex(FIELD_CITY_WEATHER_INFO_TEMPERATURE);
                int index_sunrise = cursor.getColumnIndex(FIELD_CITY_WEATHER_INFO_SUNRISE);
                int index_sunset = cursor.getColumnIndex(FIELD_CITY_WEATHER_INFO_SUNSET);

                info.set(cursor.getInt(index_temperature), cursor.getString(index_sunrise),
                        cursor.getString(index_sunset));

                cursor.close();
            }
            return info;
        }
    }

    /**
     * Parses yyyy-MM-dd text in the same way formatTime parses clock times; on a parse failure it
     * returns an unset Time.
     */
    private static Time formatDate(String timeStr) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Time time = new Time();
        Date date = null;
        try {
            date = format.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (null != date) {
            time.set(date.getTime());
            time.normalize(false);
        }
        return time;
    }

    /**
     * Maps an original weather code to the uniform weather type.
     */
    int convert(int code, boolean isNight) {
        // Only the cases for six codes consult isNight; every other listed code gives the same
        // type by day and night, and any unlisted code gives WEATHER_NONE.
        switch (code) {
            case QING:
                return isNight ? UniformWeather.WEATHER_NIGHT : UniformWeather.WEATHER_SUNNY;
            case DUOYUN:
                return isNight ? UniformWeather.WEATHER_NIGHT_MOSTLY_CLOUDY
                        : UniformWeather.WEATHER_CLOUDY;
            case YIN:
                return isNight ? UniformWeather.WEATHER_NIGHT_HAZE
                        : UniformWeather.WEATHER_SUN_HAZE;
            case ZHENYU:
                return isNight ? UniformWeather.WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS
                        : UniformWeather.WEATHER_SHOWERS;
            case LEIZHENYU:
                return UniformWeather.WEATHER_THUNDER;
            case LEIYU_BINGBAO:
                return UniformWeather.WEATHER_HAIL;
            case YUJIAXUE:
                return UniformWeather.WEATHER_SLEET;
            case XIAOYU:
                return UniformWeather.WEATHER_RAIN_SMALL;
            case ZHONGYU:
                return UniformWeather.WEATHER_RAIN_MEDIUM;
            case DAYU:
            case BAOYU:
            case DABAOYU:
            case TEDABAOYU:
                return UniformWeather.WEATHER_RAIN_LARGE;
            case ZHENXUE:
            case XIAOXUE:
                return UniformWeather.WEATHER_SNOW_SMALL;
            case ZHONGXUE:
            case DAXUE:
                return UniformWeather.WEATHER_SNOW_MEDIUM;
            case BAOXUE:
                return UniformWeather.WEATHER_SNOW_LARGE;
            case WU:
                return UniformWeather.WEATHER_FOG;
            case DONGYU:
                return UniformWeather.WEATHER_SLEET;
            case SHACHENBAO:
                return UniformWeather.WEATHER_SANDSTORM;
            case XIAO_DAO_ZHONGYU:
                return UniformWeather.WEATHER_RAIN_MEDIUM;
            case ZHONG_DAO_DAYU:
            case DA_DAO_BAOYU:
            case BAOYU_DABAOYU:
            case DA_DAO_TEDABAOYU:
                return UniformWeather.WEATHER_RAIN_LARGE;
            case XIAO_DAO_ZHONGXUE:
                return UniformWeather.WEATHER_SNOW_MEDIUM;
            case ZHONG_DAO_DAXUE:
            case DA_DAO_BAOXUE:
                return UniformWeather.WEATHER_SNOW_LARGE;
            case FUCHEN:
            case YANGSHA:
                return isNight ? UniformWeather.WEATHER_NIGHT_HAZE
                        : UniformWeather.WEATHER_SUN_HAZE;
            case QIANGSHACHENBAO:
                return UniformWeather.WEATHER_SANDSTORM;
            default:
                return UniformWeather.WEATHER_NONE;
        }
    }

}
