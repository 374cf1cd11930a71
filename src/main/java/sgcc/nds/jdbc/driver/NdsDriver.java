package sgcc.nds.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import sgcc.nds.jdbc.dbaccess.NdsDbAccess;
import sgcc.nds.jdbc.dbaccess.NdsMsg;
import sgcc.nds.util.common.Convertion;
import sgcc.nds.util.net.PacketConst;

public class NdsDriver implements Driver {
    /**
     * Static and reassigned by every constructor call, so all driver instances share whichever
     * trace object was created last.
     */
    private static NdsTrace ndsTrace = null;
    private int pp = 0;

    public NdsDriver() {
        ndsTrace = new NdsTrace();
    }

    //
    // Called when driver is loaded
    //
    static {

        try {
            // Runs when the class is loaded, so loading the class is enough to make DriverManager
            // route jdbc:nds URLs here; a failed registration is swallowed and gives no error.
            DriverManager.registerDriver(new NdsDriver());
        }
        catch (SQLException e) {
        }
    }

    String url = null;
    Properties props = null;
    NdsConnection conn = null;

    String hostnum_str = null;
    int hostnum;
    String host = null;
    String port = null;
    String appname = null;
    String database = null;
    String user = null;
    String passwd = null;
    String server_cert_path = null;
    String jdbc_p12_path = null;
    boolean send_encrypt = false;

    int logLevel = 0;

    boolean recv_decrypt = false;

    String errorlogInfoStr = null;
    String[] errorlogInfo = null;
    int cost;

    // Rewrites the "nds" subprotocol in any case to "nds"; urls of other subprotocols stay as they are
    private String lowerCaseSubprotocol(String url){
    	if(url!=null && url.indexOf(":nds:") ==-1){
    		url = url.replaceAll("(?i)(jdbc:)(nds)(://.+)", "$1nds$3");
    	}
    	return url;
    }

    /**
     * 根据url和properties 连接数据库
     * @param url
     *            连接分布式数据库的url
     * @param props
     *            连接分布式数据库需要的参数
     * @return Connection 一个NdsConnection的对象
     */
    public Connection connect(String url, Properties props) throws
        SQLException {        

        Properties info = null;

        NdsConnection conn = null;

        // A null from parseURL means the URL is not for this driver; returning null then lets
        // DriverManager try the other registered drivers.
        if ( (info = parseURL(url, props)) == null) {
            return null;
        }
        // parseURL stores hostnum on every non-null return, so the default "1" only matters if
        // that key is missing; a non-numeric value becomes an SQLException.
        String hostnum_str = info.getProperty("hostnum", "1");
        int hostnum;
        try {
            hostnum = Integer.valueOf(hostnum_str).intValue();
        }
        catch (NumberFormatException e) {
            throw new SQLException("jdbc url error : hostnum is invalid");
        }

        String appname = info.getProperty("appname", "test");

        String database = info.getProperty("dbName", "");
        String user = info.getProperty("user", "SYSDBA");
        String passwd = info.getProperty("password", "");
        String server_cert_path = info.getProperty("server_cert_path");
        String jdbc_p12_path = info.getProperty("jdbc_p12_path");
        boolean send_encrypt = Boolean.parseBoolean(info.getProperty(
            "send_encrypt",
            "false"));
        boolean recv_decrypt = Boolean.parseBoolean(info.getProperty(
            "recv_decrypt",
            "false"));
        String zeroDateTimeBehavior = info.getProperty("zeroDateTimeBehavior");

        String errorlogInfoStr = null;
        String[] errorlogInfo = null;

        int logLevel;

        // Maps errorLevel to logLevel: absent gives -1, full 0, noresultset 1, nojdbc 2, online 3.
        // Values from the URL query arrive lowercased, so "errorLevel=NoJDBC" matches. containsKey
        // looks only at keys parsed from the URL query, not at the caller's Properties held as
        // defaults, while getProperty at 390 reads both.
        String errorLevelStr = info.getProperty("errorLevel");
        if (errorLevelStr == null) {
            if (info.containsKey("errorLogInfo"))
                throw new SQLException(
                    "jdbc url error : has errorlogInfo but no errorLevel");
            else
                logLevel = -1;
        }

        else if (errorLevelStr.equals("full")) {
            if (info.containsKey("errorLogInfo"))
                throw new SQLException(
                    "jdbc url error : has errorlogInfo but errorLevel is full");
            else
                logLevel = 0;
        }

        else if (errorLevelStr.equals("noresultset")) {
            if (info.containsKey("errorLogInfo"))
                throw new SQLException(
                    "jdbc url error : has errorlogInfo but errorLevel is noResultSet");
            else
                logLevel = 1;
        }

        else if (errorLevelStr.equals("nojdbc")) {
            if (info.containsKey("errorLogInfo"))
                throw new SQLException(
                    "jdbc url error : has errorlogInfo but errorLevel is noJDBC");
            else
                logLevel = 2;
        }

        else if (errorLevelStr.equals("online")) {
            errorlogInfoStr = info.getProperty("errorLogInfo");

            if (errorlogInfoStr == null) {
                throw new SQLException(
                    "jdbc url error : no errorlogInfo but logLevel = onLine");
            }

            else {
                // StringTokenizer skips empty fields, so leading, trailing and doubled commas are
                // rejected here; for example "a,,b" fails at 406, and "a, ,b" passes these tests
                // but fails at 416 once " " is trimmed to "".
                if (errorlogInfoStr.endsWith(","))
                    throw new SQLException(
                        "jdbc url error : errorlogInfo is invalid");

                if (errorlogInfoStr.startsWith(","))
                    throw new SQLException(
                        "jdbc url error : errorlogInfo is invalid");

                if (errorlogInfoStr.indexOf(",,") != -1)
                    throw new SQLException(
                        "jdbc url error : errorlogInfo is invalid");

                int index = 0;
                StringTokenizer token = new StringTokenizer(errorlogInfoStr,
                    ",");
                // The array is sized from countTokens before any token is consumed, so it has
                // exactly one slot per comma-separated entry.
                errorlogInfo = new String[token.countTokens()];
                while (token.hasMoreElements()) {
                    String v = token.nextToken().trim();
                    if (v.equals(""))
                        throw new SQLException(
                            "jdbc url error : errorlogInfo is invalid");

                    errorlogInfo[index++] = v;
                }

            }
            logLevel = 3;
        }

        else {
            throw new SQLException(
                "jdbc url error : logLevel is invalid");
        }

        // A missing value is allowed; otherwise only these four spellings are accepted, in any
        // case, and the value is passed unchanged to every NdsConnection.
        if (zeroDateTimeBehavior != null &&
            !zeroDateTimeBehavior.equalsIgnoreCase("exception") &&
            !zeroDateTimeBehavior.equalsIgnoreCase("convertToNull") &&
            !zeroDateTimeBehavior.equalsIgnoreCase("round") &&
            !zeroDateTimeBehavior.equalsIgnoreCase("convert_to_null"))
            throw new SQLException(
                "jdbc url error : zeroDateTimeBehavior param is invalid");



        // min_host_index starts at 1 and min_cost at -1, meaning no cost seen yet. With one host,
        // or when no host reports a cost, host1 is used. For example, three hosts that report 5,
        // -1 and 2 lead to host3.
        int min_host_index = 1;
        int min_cost = -1;
        if (hostnum > 1) {
            for (int i = 1; i <= hostnum; i++) {
                String host = info.getProperty("host"+i,"localhost");
                String port = info.getProperty("port"+i,String.valueOf(18600));
                try {
                    // The trial connection is closed at once and only proves the host accepts a
                    // login; if it throws, the host is skipped and never asked for a cost.
                    conn = new NdsConnection(url, host, port, user, passwd, database,
                                             appname, info, send_encrypt,recv_decrypt, server_cert_path, jdbc_p12_path,ndsTrace,  logLevel,
                                             errorlogInfo,zeroDateTimeBehavior);
                    conn.close();
                }
                catch(Exception e) {
                	if (conn != null) {
                		conn.close();
                	}
                    continue;
                }
                int cost = getServerCost(host, port, send_encrypt, recv_decrypt, server_cert_path, jdbc_p12_path);           
                // The comparison is strict, so on equal costs the host listed earlier stays
                // chosen; -1 from getServerCost means the host takes no part.
                if(cost > -1 && (min_cost == -1 || cost < min_cost)) {
                    min_cost = cost;
                    min_host_index = i;
                }
            }

        }
        // Hosts without a stored port use 18600, and a missing host key falls back to localhost.
        String host = info.getProperty("host"+min_host_index,"localhost");
        String port = info.getProperty("port"+min_host_index,String.valueOf(18600));
        // This connection is not wrapped in a try, so a failure on the chosen host reaches the
        // caller as an exception.
        conn = new NdsConnection(url, host, port, user, passwd, database,
                                     appname, info, send_encrypt,recv_decrypt, server_cert_path, jdbc_p12_path,ndsTrace,  logLevel,
                                     errorlogInfo,zeroDateTimeBehavior);


        return conn;
    }

    /**
     * Opens a raw NdsDbAccess session, sends a command 8 message whose length is 10, and reads one
     * reply. The reply counts only if its body is exactly 44 bytes and the int at offset 26 is 0;
     * the cost is then the int at offset 40. Every other outcome, including any exception, gives
     * -1, and the session is closed on each path.
     */
    private int getServerCost(String host, String port,
    		boolean send_encrypt, boolean recv_decrypt,
            String server_cert_path, String jdbc_p12_path)
    {
    	NdsMsg msg = new NdsMsg();
    	NdsMsg recvMsg = null;
    	NdsDbAccess dbaccess =null;
    	int cost = 0;
    	int offset = 10;
        byte[] buf = new byte[PacketConst.PACKET_MAX_SIZE];
    	try {
       		dbaccess = new NdsDbAccess(host, port, send_encrypt,recv_decrypt, server_cert_path,
                                             jdbc_p12_path,ndsTrace, -1);
    		msg.setCmd(8);
    		msg.setLength(offset);
    		dbaccess.packet.sendMessage(8,msg.getBuffer(), 0, msg.getLength());    		
    		int len = dbaccess.packet.readPacketHeader();    		
            // Grows the receive buffer when the packet header announces more than PACKET_MAX_SIZE
            // bytes, so readMessage can take the whole body.
            if (len > buf.length) {
                buf = new byte[len];
            }
            int bodylen = dbaccess.packet.readMessage(buf, 0, buf.length);
            if(bodylen != 44) {
            	dbaccess.close();
            	return -1;
            }
            
            int sqlcode = Convertion.getInt(buf,26);
            if(sqlcode != 0) {
            	dbaccess.close();
            	return -1;
            }
            
            offset = 40;
            cost = Convertion.getInt(buf, offset);
            dbaccess.close();
            return cost;
    	}
    	catch(Exception ex) {
    		if (dbaccess != null) {
    			dbaccess.close();
    		}
    		return -1;
    	}
    	
    }
    /**
     * 根据URl判断是不是当前的Driver
     * @param url
     *            数据库连接的URL
     * @return boolean 如果是当前的Driver,则返回true,否则返回false
     */
    public boolean acceptsURL(String url) throws SQLException {
        // Any URL that parseURL can turn into Properties is accepted, so acceptsURL and connect
        // follow the same syntax rules.
        return parseURL(url, null) != null;
    }

    /**
     * 返回数据库的连接信息
     * @param url
     *            数据库连接的URL
     * @param info
     *            数据库连接的参数
     * @return DriverPropertyInfo[] 数据库连接的连接信息
     */
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws
        SQLException {
        // A URL that is not for this driver reports no properties.
        info = parseURL(url, info);
        if (info == null) {
            return new DriverPropertyInfo[0];
        }
        // The values are read from the keys parseURL stores for the first host.
        DriverPropertyInfo hostProp = new DriverPropertyInfo("HOST",
            info.getProperty("host1"));
        hostProp.required = true;

        DriverPropertyInfo portProp = new DriverPropertyInfo("PORT",
            info.getProperty("port1", String.valueOf(18600)));
        portProp.required = false;

        DriverPropertyInfo dbProp = new DriverPropertyInfo("DBNAME",
            info.getProperty("dbName"));
        dbProp.required = false;

        DriverPropertyInfo userProp = new DriverPropertyInfo("user",
            info.getProperty("user"));
        userProp.required = true;

        DriverPropertyInfo passwordProp = new DriverPropertyInfo("password",
            info.getProperty("password"));
        passwordProp.required = true;

        DriverPropertyInfo dpi[] = { hostProp, portProp, dbProp, userProp,
            passwordProp
        };
        return dpi;
    }

    /**
     * 模块的Major版本号
     * @return int
     */
    public int getMajorVersion() {
        return 3;
    }

    /**
     * 模块的Minor版本号
     * @return int
     */
    public int getMinorVersion() {
        return 0;
    }

    /**
     * 判断Driver与jdbc的Major版本和Minor版本是否兼容
     * @return boolean 如果兼容返回true,否则返回false
     */
    public boolean jdbcCompliant() {
        return true;
    }

    /**
     * ParseURL a quick hack to parse the properties from a database url
     *
     * @param s
     *            Database URL
     * @param defaults
     *            default properties for database
     *
     * @return modified properties, or NULL if url cannot be recognized
     */
    public Properties parseURL(String s, Properties defaults) {

        // Subprotocol case is normalised first; urlProps layers the parsed values over the
        // caller's Properties, so URL values take precedence and caller values act as fallbacks.
        s = lowerCaseSubprotocol(s);
    	Properties urlProps = new Properties(defaults);
        int hostnum = 1;
        if (s == null) {
            return null;
        }
        // Each query field must look like name=value with a non-empty value, or the whole URL is
        // rejected. Because the field is split on every "=", "a=b=c" stores only "b".
        int index = s.indexOf("?");
        if (index != -1) {
            String query = s.substring(index + 1, s.length());
            s = s.substring(0, index);
            StringTokenizer queryParams = new StringTokenizer(query, "&");                                  
            while (queryParams.hasMoreTokens()) {
                StringTokenizer vp = new StringTokenizer(queryParams.nextToken(),
                    "=");
                String param = vp.nextToken().trim();                
                if (vp.hasMoreTokens()) {
                    String value = vp.nextToken().trim();
                    if (value.equals("")) {
                        return null;
                    }

                    // appname, user, password and the certificate paths keep their case; every
                    // other value is lowercased.
                    if (param.equals("appname") || param.equals("user") || param.equals("password")
                        || param.equals("server_cert_path") || param.equals("jdbc_p12_path")) {
                        urlProps.put(param, value);
                    }
                    else
                        urlProps.put(param, value.toLowerCase());
                }
                else {
                    return null;
                }
            }
        }
        StringTokenizer st = new StringTokenizer(s, ":/,", true);                              
        if (st.hasMoreTokens()) {
            String protocol = st.nextToken();
            if (protocol!=null) {
                if (!protocol.equalsIgnoreCase("jdbc"))
                {
                    return null;
                }
            }
            else
            {
                return null;
            }
        }
        else {
            return null;
        }
        if (st.hasMoreTokens()) {
            String colon = st.nextToken();
            if (colon!=null) {
                if (!colon.equals(":")) {
                    return null;
                }
            }
            else
            {
                return null;
            }
        }
        else {
            return null;
        }
        if (st.hasMoreTokens()) {
            String subProto = st.nextToken();
            if (subProto != null) {
                if (!subProto.equalsIgnoreCase("nds")) {
                    return null;
                }
            }
            else
            {
                return null;
            }
        }
        else {
            return null;
        }
        if (st.hasMoreTokens()) {
            String colon = st.nextToken();
            if (colon!=null) {
                if (!colon.equals(":"))
                {
                    return null;
                }
            }
            else
            {
                return null;
            }  
        }
        else {
            return null;
        }
        // slash2 stays "" when the URL ends after one slash, which then fails the test and rejects
        // the URL.
        if (st.hasMoreTokens()) {
            String slash = st.nextToken();
            String slash2 = "";
            if (st.hasMoreTokens()){
                slash2 = st.nextToken();
            }
            if (slash != null&&slash2 != null) {
                if (slash.equals("/") && slash2.equals("/")){
                    // do nothing
                }
                else {
                    return null;
                }
            }
            else
            {
                return null;
            }
        }
        else {
            return null;
        }

        // Each pass reads one host entry. In the example above, h1 becomes host1, ":" then "5000"
        // set port1, and "," raises hostnum to 2. The next pass sets host2 from h2, and "/" stores
        // hostnum=2 and dbName=db before returning.
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            StringBuffer strBuff = new StringBuffer(token);
            if (token == null) {
                return null;
            }
            // For a bracketed IPv6 host such as "[::1]", the tokens "[" ":" ":" "1]" are joined
            // until one ends with "]". The first and last characters are then dropped, giving host
            // "::1", and the token after it is read so the port check can see ":".
            if (token.contains("[")) {
                boolean isEnd = false;
                while (!isEnd) {
                    if (st.hasMoreTokens())
                        token = st.nextToken();
                    else if (!token.endsWith("]") && !token.endsWith("["))
                        return null;
                    strBuff.append(token);
                    if (token.endsWith("]") || token.endsWith("[")) {
                        isEnd = true;
                        strBuff.deleteCharAt(0);
                        strBuff.deleteCharAt(strBuff.length() - 1);
                        urlProps.put("host" + hostnum, new String(strBuff));
                    }
                }
                if (st.hasMoreTokens())
                    token = st.nextToken();
            }// ipv6 process
            else if (!token.equals(":") && !token.equals("/")) {
                urlProps.put("host" + hostnum, token.trim());
                //hostName
                if (!st.hasMoreTokens()) {
                    // A URL ending right after a host gets default port 18600.
                    urlProps.put("port" + hostnum, String.valueOf(18600));
                    urlProps.put("hostnum", String.valueOf(hostnum));
                    //port(optional)
                    return urlProps;
                }
                token = st.nextToken();
            }
            // The port is stored as given, with no numeric check; a trailing ":" with nothing
            // after it sets no port, and connect then uses 18600.
            if (token.equals(":") && st.hasMoreTokens()) {
                token = st.nextToken();
                urlProps.put("port" + hostnum, token.trim());
                // todo : port number not validate
                if (st.hasMoreTokens())
                    token = st.nextToken();
            }//port
            if (token.equals(",")) {
                hostnum++;
                continue;
            }
            else if (token.equals("/")) {
                urlProps.put("hostnum", String.valueOf(hostnum));
                if (st.hasMoreTokens()) {
                    token = st.nextToken();
                    urlProps.put("dbName", token.trim());
                    if (st.hasMoreTokens()) {
                        return null;
                    }
                }
                else {
                    urlProps.put("dbName", "");
                }
                return urlProps;
            }
            else {
                if (st.hasMoreTokens()) {
                    return null;
                }
            }
        }
        // Reached when the URL ends after a port, so dbName is not set and connect falls back to
        // "".
        urlProps.put("hostnum", String.valueOf(hostnum));
        return urlProps;
    }
    
    public java.util.logging.Logger getParentLogger()
        throws SQLFeatureNotSupportedException {
        return null;
    }
    
}
