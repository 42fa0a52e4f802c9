package com.lcw.daodaopic.view.camerawatermark;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * What the camera watermark shows: the weather condition, city and district picked by the user,
 * a free-text address and weather text. Time and date are read when asked for. Stored as JSON
 * through Gson, so only the five fields are saved.
 */
public class WatermarkData {

    private String condition;
    private String city;
    private String district;
    private String address;
    private String weather;

    public WatermarkData() {
    }

    public WatermarkData(String condition, String city, String district, String address, String weather) {
        this.condition = condition;
        this.city = city;
        this.district = district;
        this.address = address;
        this.weather = weather;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    /** The headline place: "city·district", or whichever of the two is set. */
    public String getLocation() {
        return join("·", city, district);
    }

    /** The current time as HH:mm. */
    public String getTime() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    /**
     * Today's date and weekday, then the condition and the weather text (the condition is left
     * out when the weather text already starts with it).
     */
    public String getDate() {
        String date = new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.CHINA).format(new Date());
        String sky = condition;
        if (sky != null && weather != null && weather.startsWith(sky)) {
            sky = null;
        }
        return join(" ", date, sky, weather);
    }

    private static String join(String separator, String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(part);
        }
        return builder.toString();
    }
}
