/*
 * Replacement for the salary platform layer's SQL helper (not served by any registry): runs the
 * SQL with its parameters on the route's H2 database, in memory unless the system property
 * swc.db.url names another. The tables come from swc-schema.sql beside this file on first use.
 */
package kd.swc.hsbp.common.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class SWCDbUtil {

    public static final String URL_SETTING = "swc.db.url";

    private static final Set<String> READY = new HashSet<>();

    public static String url(String route) {
        return System.getProperty(URL_SETTING, "jdbc:h2:mem:" + route + ";DB_CLOSE_DELAY=-1");
    }

    public static int update(String route, String sql, Object[] params) {
        try (Connection connection = connect(url(route));
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                Object param = params[i];
                statement.setObject(i + 1, param instanceof Date ? new Timestamp(((Date) param).getTime()) : param);
            }
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static synchronized Connection connect(String url) throws SQLException {
        Connection connection = DriverManager.getConnection(url);
        if (!READY.contains(url)) {
            try (PreparedStatement schema = connection.prepareStatement(
                    "RUNSCRIPT FROM 'classpath:/kd/swc/hsbp/common/util/swc-schema.sql'")) {
                schema.execute();
            }
            READY.add(url);
        }
        return connection;
    }
}
