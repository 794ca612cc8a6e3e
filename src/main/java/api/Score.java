/*
 * Holder for one entry of a getScores reply.
 */
package api;

public final class Score {
  public int age;
  public int rank;
  public int value;
  public String user;
}
