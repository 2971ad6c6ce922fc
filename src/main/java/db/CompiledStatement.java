/*
 * A prepared statement that, after its parameters are bound, runs as an insert or as an update or
 * delete.
 */
package db;

public interface CompiledStatement extends SupportStatement{
    long executeInsert();

    int executeUpdateDelete();
}
