package app.events;

/**
 * The userData row: the profile, reminder hours, achievements, streaks and glass sizes.
 */
public class AchievementStatus {
    public int id;
    public int gender;
    public int weight;
    public String measureUnit;
    public String wakeUpTime;
    public String sleepTime;
    public String achievements;
    public int currentLongestChain;
    public int bestLongestChain;
    public String quantities;

    public AchievementStatus(int id, int gender, int weight, String measureUnit, String wakeUpTime,
                             String sleepTime, String achievements, int currentLongestChain,
                             int bestLongestChain, String quantities) {
        this(gender, weight, measureUnit, wakeUpTime, sleepTime, achievements, currentLongestChain,
                bestLongestChain, quantities);
        this.id = id;
    }

    public AchievementStatus(int gender, int weight, String measureUnit, String wakeUpTime,
                             String sleepTime, String achievements, int currentLongestChain,
                             int bestLongestChain, String quantities) {
        this.gender = gender;
        this.weight = weight;
        this.measureUnit = measureUnit;
        this.wakeUpTime = wakeUpTime;
        this.sleepTime = sleepTime;
        this.achievements = achievements;
        this.currentLongestChain = currentLongestChain;
        this.bestLongestChain = bestLongestChain;
        this.quantities = quantities;
    }
}
