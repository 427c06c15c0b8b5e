/*
 * Plain holder for one exam result row, filled by ResultResponseListener from the JSON keys of the
 * same names. Text fields arrive as strings, totalMarks as an int, and obtainedMarks and
 * percentage as doubles.
 */
package app.main;

/**
 * One exam result row of a student, as resultList.php sends it.
 */
public class ResultItem {

    public String examId;
    public String examName;
    public String classId;
    public String className;
    public String grade;
    public String rank;
    public String result;
    /**
     * Filled through optInt and optDouble, so a missing value arrives as 0 or NaN rather than
     * failing the parse.
     */
    public int totalMarks;
    public double obtainedMarks;
    public double percentage;

    public ResultItem(String examId, String examName, String classId, String className, String grade, String rank,
                      String result, int totalMarks, double obtainedMarks, double percentage) {
        this.examId = examId;
        this.examName = examName;
        this.classId = classId;
        this.className = className;
        this.grade = grade;
        this.rank = rank;
        this.result = result;
        this.totalMarks = totalMarks;
        this.obtainedMarks = obtainedMarks;
        this.percentage = percentage;
    }
}
