/*
 * Holds the SQL that creates scoreTable with score and time_date columns.
 */
package com.pelrario.mouserunningprank.a;

public class ScoreSchema {

    public static String createTableSql = "CREATE TABLE IF NOT EXISTS  scoreTable(score long , time_date String);";
}
