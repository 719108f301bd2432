/*
 * JDBC savepoint holding a numeric id and an optional name, with a name generated from the id when
 * none was given.
 */
package unnamed;

import java.sql.SQLException;
import java.sql.Savepoint;

public class JdbcSavepoint implements Savepoint {

  final int savepointId;
  final String savepointName;

  JdbcSavepoint(int savepointId) {
    this.savepointId = savepointId;
    this.savepointName = null;
  }

  JdbcSavepoint(int savepointId, String savepointName) {
    this.savepointId = savepointId;
    this.savepointName = savepointName;
  }

  @Override
  public int getSavepointId() throws SQLException {
    return savepointId;
  }

  @Override
  public String getSavepointName() throws SQLException {
    // With no name, id 7 yields "SQLITE_SAVEPOINT_7"; a name given to the constructor is returned
    // exactly as given.
    return savepointName == null ? String.format("SQLITE_SAVEPOINT_%s", savepointId)
      : savepointName;
  }

}
