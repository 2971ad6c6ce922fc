/*
 * Each list and object is written with one Gson instance. It is read back with a TypeToken that
 * keeps the generic type, so a column comes back as its declared list type. The health report is
 * kept as a raw JsonElement and parsed with JsonParser, so its shape is not fixed. Dates
 * round-trip at millisecond precision.
 */
package app.profile.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.List;

import model.BookProgress;
import model.Profile;

/**
 * Turns the structured fields of a Profile into the TEXT columns of profile_table (as JSON) and
 * back, and lastRefresh into its INTEGER column (milliseconds). Null stays null both ways.
 */
public class Converters {
    private final Gson gson = new Gson();

    private String toJson(Object value) {
        return value == null ? null : gson.toJson(value);
    }

    /**
     * type.getType() carries the element type: "[{...}]" read as List<BookProgress> gives
     * BookProgress elements, where a raw List would give Gson's map objects.
     */
    private <T> T fromJson(String json, TypeToken<T> type) {
        return json == null ? null : gson.fromJson(json, type.getType());
    }

    public String reviewsToString(List<Profile.Review> reviews) { return toJson(reviews); }
    public List<Profile.Review> stringToReviews(String json) { return fromJson(json, new TypeToken<List<Profile.Review>>() {}); }

    public String bookProgressToString(List<BookProgress> books) { return toJson(books); }
    public List<BookProgress> stringToBookProgress(String json) { return fromJson(json, new TypeToken<List<BookProgress>>() {}); }

    public String weeklyReportToString(List<Profile.WeeklyReading> weeks) { return toJson(weeks); }
    public List<Profile.WeeklyReading> stringToWeeklyReport(String json) { return fromJson(json, new TypeToken<List<Profile.WeeklyReading>>() {}); }

    public String healthReportToString(JsonElement report) { return toJson(report); }
    /**
     * Text that is not valid JSON makes parseString throw JsonSyntaxException.
     */
    public JsonElement stringToHealthReport(String json) { return json == null ? null : JsonParser.parseString(json); }

    public String badgeToString(Profile.Rank badge) { return toJson(badge); }
    public Profile.Rank stringToBadge(String json) { return fromJson(json, new TypeToken<Profile.Rank>() {}); }

    public String thisWeekToString(Profile.ThisWeek thisWeek) { return toJson(thisWeek); }
    public Profile.ThisWeek stringToThisWeek(String json) { return fromJson(json, new TypeToken<Profile.ThisWeek>() {}); }

    /**
     * A Date 1000 ms after the epoch is stored as 1000, and longToDate(1000L) gives back an equal
     * Date.
     */
    public Long dateToLong(Date date) { return date == null ? null : date.getTime(); }
    public Date longToDate(Long time) { return time == null ? null : new Date(time); }
}
