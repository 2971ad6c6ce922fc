/*
 * Gson fills the private fields by name, or by SerializedName where the JSON key differs, and the
 * nested static classes mirror the nested objects of the answer. The display getters turn a
 * missing badge or missing lists into empty values, so the screen gets no null for those. The
 * three page counts are regrouped into a Stats, which the count getters read from.
 */
package model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The user's profile as the user_profile call answers it and as profile_table stores it (one row,
 * keyed by id). The screen reads it through the getters at the end, all derived from the stored
 * fields.
 */
public class Profile {
    private int todayPageReads;
    private List<Review> reviews;
    private int lifetimePageReads;
    private List<BookProgress> bookProgress;
    private String photo;
    private List<WeeklyReading> weeklyReport;
    /**
     * Kept as a raw JsonElement, so whatever shape the answer gives is stored as is.
     */
    private JsonElement healthReport;
    private Rank badge;
    private int id;
    private String fullname;
    private String email;
    private String username;
    private int monthPageReads;
    private ThisWeek thisWeek;
    private Date lastRefresh;

    public int getTodayPageReads() { return todayPageReads; }
    public void setTodayPageReads(int todayPageReads) { this.todayPageReads = todayPageReads; }
    public List<Review> getReviews() { return reviews; }
    public void setReviews(List<Review> reviews) { this.reviews = reviews; }
    public int getLifetimePageReads() { return lifetimePageReads; }
    public void setLifetimePageReads(int lifetimePageReads) { this.lifetimePageReads = lifetimePageReads; }
    public List<BookProgress> getBookProgress() { return bookProgress; }
    public void setBookProgress(List<BookProgress> bookProgress) { this.bookProgress = bookProgress; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
    public List<WeeklyReading> getWeeklyReport() { return weeklyReport; }
    public void setWeeklyReport(List<WeeklyReading> weeklyReport) { this.weeklyReport = weeklyReport; }
    public JsonElement getHealthReport() { return healthReport; }
    public void setHealthReport(JsonElement healthReport) { this.healthReport = healthReport; }
    public Rank getBadge() { return badge; }
    public void setBadge(Rank badge) { this.badge = badge; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getFullname() { return fullname; }
    public void setFullname(String fullname) { this.fullname = fullname; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public int getMonthPageReads() { return monthPageReads; }
    public void setMonthPageReads(int monthPageReads) { this.monthPageReads = monthPageReads; }
    public ThisWeek getThisWeek() { return thisWeek; }
    public void setThisWeek(ThisWeek thisWeek) { this.thisWeek = thisWeek; }
    public Date getLastRefresh() { return lastRefresh; }
    public void setLastRefresh(Date lastRefresh) { this.lastRefresh = lastRefresh; }

    // ---- what the screen shows ----

    public Rank getRank() { return badge != null ? badge : new Rank(); }

    /**
     * When bookProgress is set, the stored list itself is returned, so changing it changes the
     * profile; otherwise a new empty list is returned on each call.
     */
    public List<BookProgress> getBooksInProgress() { return bookProgress != null ? bookProgress : new ArrayList<>(); }

    /** The user's reviews, one row each: book title and stars. */
    public List<ProfileItem> getSecondaryItems() {
        List<ProfileItem> items = new ArrayList<>();
        if (reviews != null) {
            for (Review review : reviews) {
                // Example: a review with title "A Title" and star 4 gives the row "A Title" / "4
                // ★"; a missing star reads as 0.
                items.add(new ProfileItem(review.title, review.star + " \u2605"));
            }
        }
        return items;
    }

    /**
     * Prefers fullname even when it is empty; username is used only when fullname is null, and the
     * result is null when both are.
     */
    public String getUserName() { return fullname != null ? fullname : username; }

    public String getSubtitle() { return email; }

    /**
     * Builds a new Stats on each call: primary is today's pages, secondary this month's, and
     * tertiary the lifetime total.
     */
    public Stats getStats() { return new Stats(todayPageReads, monthPageReads, lifetimePageReads); }

    /**
     * Each of these builds a Stats only to read one count from it.
     */
    public int getPrimaryCount() { return getStats().getPrimaryCount(); }
    public int getSecondaryCount() { return getStats().getSecondaryCount(); }
    public int getTertiaryCount() { return getStats().getTertiaryCount(); }

    public List<WeeklyReading> getWeeklyReading() { return weeklyReport != null ? weeklyReport : new ArrayList<>(); }

    /**
     * Needs both thisWeek and its days; a week answer without days gives an empty list.
     */
    public List<DailyReading> getDailyReading() {
        return thisWeek != null && thisWeek.days != null ? thisWeek.days : new ArrayList<>();
    }

    @Override
    public String toString() {
        // Includes only id, username and lastRefresh; the other fields stay out of the text.
        return "Profile{id=" + id + ", username=" + username + ", lastRefresh=" + lastRefresh + "}";
    }

    /** The badge: the user's rank title and its picture. */
    public static class Rank {
        /**
         * Only Gson fills these, so the fallback Rank from getRank has a null title and a null
         * image URL.
         */
        private String title;
        @SerializedName("image_url")
        private String imageUrl;

        public String getTitle() { return title; }
        public String getImageUrl() { return imageUrl; }
    }

    /** Pages read today, this month and in all. */
    public static class Stats {
        private final int primaryCount;
        private final int secondaryCount;
        private final int tertiaryCount;

        /**
         * Package-private; here it is built by getStats.
         */
        Stats(int primaryCount, int secondaryCount, int tertiaryCount) {
            this.primaryCount = primaryCount;
            this.secondaryCount = secondaryCount;
            this.tertiaryCount = tertiaryCount;
        }

        public int getPrimaryCount() { return primaryCount; }
        public int getSecondaryCount() { return secondaryCount; }
        public int getTertiaryCount() { return tertiaryCount; }
    }

    public static class WeeklyReading {
        /**
         * Both stay 0 when the answer leaves them out.
         */
        private int week;
        private int pages;

        public int getWeek() { return week; }
        public int getPages() { return pages; }
    }

    /** Pages read on one day; date as yyyy-MM-dd. */
    public static class DailyReading {
        /**
         * Kept as text; nothing here parses it.
         */
        private String date;
        private int pages;

        public String getDate() { return date; }
        public int getPages() { return pages; }
    }

    /** This week's pages, with the days when the answer gives them. */
    public static class ThisWeek {
        private int pages;
        /**
         * Read through Profile.getDailyReading, since ThisWeek has no getter for it.
         */
        private List<DailyReading> days;

        public int getPages() { return pages; }
    }

    /** A review the user wrote. */
    public static class Review {
        @SerializedName("book_id")
        private int bookId;
        /**
         * Profile.getSecondaryItems reads title and star directly; the class has no getters.
         */
        private String title;
        private int star;
    }
}
