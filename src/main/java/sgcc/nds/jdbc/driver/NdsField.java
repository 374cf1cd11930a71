package sgcc.nds.jdbc.driver;

import sgcc.nds.util.common.Convertion;

/**
 *    Package SQL descriptor information
 *
 */

public class NdsField {
    /**
     * Name bytes are decoded as UTF-16LE on first access and cached in the matching String field.
     */
    private byte[] catalog = null; /// Catalog name
    private String cataName = null;
    private byte[] schema = null; ///< schema name
    private String schName = null;
    private byte[] table = null; ///< table name
    private String tabName = null;
    private byte[] name = null; ///< column name
    private String colName = null; ///< column name, set directly or decoded from name
    private int jdbcSqlType = 0;
    private byte[] typeName = null; /// DBMS type name
    private String typeNameStr = null; ///< decoded from typeName
    private short inOutType = 0; /// <input or output type
    private int origIntervalScale = 0;
    private int lengthInBytes = 0; ///< length in bytes
    private int precision = 0; ///< value length precision
    private int scale = 0; ///< Type scale
    private boolean nullable = false; ///< whether it can be empty
    private boolean identity = false;
    private int externalType = 0;

    /**
     * 获取显示长度
     * @return 显示长度
     */
    public int  getDisplaySize() {
         return displaySize;
     }

     /**
      * 设置显示长度
      * @param displaySize int
      */
     public void setDisplaySize(int displaySize) {
         this.displaySize = displaySize;
     }

     private int displaySize = 0;

    /**
     * 获取系统内部类型
     * @return 系统内部类型
     */
    public int getExternalType() {
        return externalType;
    }

    /**
     * 设置系统内部类型
     * @param externalType 系统内部类型
     */
    public void setExternalType(int externalType) {
        this.externalType = externalType;
    }

    public NdsField () {
    }

   /**
     * NdsField简单初始化
     * @param colName 字段名
     * @param jdbcSqlType 字段jdbc类型
     * @param precision 字段长度
     * @param scale 字段精度
     * @param isNullable 是否允许为空
     */
    public NdsField(String    colName,
                               int         jdbcSqlType,
                               int          precision,
                               int          scale,
                               boolean isNullable) {
        this.colName = colName;
        this.jdbcSqlType = jdbcSqlType;
        this.precision = precision;
        this.scale = scale;
        this.nullable = isNullable;
    }

    /**
     * 获取字节长度
     * @return 字节长度
     */
    public final int getLengthInBytes(){
        return lengthInBytes;
    }

    /**
     * 设置jdbc类型
     * @param type jdbc类型
     */
    public final void setJdbcSqlType(int type) {
        this.jdbcSqlType = type;
    }

    /**
     * 设置字段类型，字节数据
     * @param b 字节数据
     * @param offset 偏移
     * @param n 长度
     */
    public final void setTypeName(byte[] b, int offset,int n){
        // A non-positive length leaves the earlier value, so the name still reads as "" if never
        // set.
        if(n > 0){
            typeName = new byte[n];
            System.arraycopy(b,offset,typeName,0,n);
            typeNameStr = null;
        }
    }

    /**
     * 获取字段类型，字符串格式
     * @return 字段类型字段串,如果为空，则为""
     */
    public final String getTypeName(){
        if (typeName == null) {
            return "";
        }
        if (typeNameStr == null) {
          typeNameStr = Convertion.getString(typeName, 0, typeName.length, "UTF-16LE");
        }

        return typeNameStr;
    }

    public final void setName(String colName){
        this.colName = colName;
    }

    /**
     * 设置字段名 ，字节数组格式
     * @param b 字段名字节数组
     * @param offset 偏移
     * @param n 长度
     */
    public final void setName(byte[] b, int offset, int n){
        if (n > 0){
            name = new byte[n];
            System.arraycopy(b,offset,name,0,n);
            colName = null;
        }
    }

    /**
     * 设置Field的精度
     * @param precision 字段的精度
     */
    public final void setPrecision(int precision){
        this.precision = precision;
    }

    /**
     * 设置Field的范围
     * @param scale 字段范围
     */
    public final void setScale(int scale){
        this.scale = scale;
    }

    /**
     * 设置输入或输出类型
     * @param type 输入输出类型
     */
    public final void setInOutType(short type){
        this.inOutType = type;
    }

    /**
     * 设置null标记
     * @param nullable null 标记
     */
    public final void setNullable(boolean nullable){
        this.nullable = nullable;
    }

    /**
     * 设置identity标记
     * @param identity identity标记
     */
    public final void setIdentity(boolean identity){
        this.identity = identity;
    }

    public final boolean getIdentity(){
        return identity;
    }

    /**
     * 获取Field的字段名
     * @return String Field的字段名
     */
     public final String getName(){
        // A name given through setName(String) or the constructor, or already decoded, is
        // returned; setName(byte[], int, int) clears it so that new bytes are decoded.
        if (colName != null) {
            return colName;
        }
        if (name == null) {
            return "";
        }
        colName = Convertion.getString(name, 0, name.length, "UTF-16LE");
        return colName;
    }

    /**
     * 获取Field的类型
     * @return int Field的类型
     */
    public final int getJdbcSqlType(){
        return jdbcSqlType;
    }

    /**
     * 获取Field的精度
     * @return int Field的精度
     */
    public final int getPrecision(){
        return precision;
    }

    /**
     * 获取Field的范围
     * @return int Field的范围
     */
    public final int getScale(){
        return scale;
    }

    /**
     * 获取Field的输入输出类型
     * @return short - 输入输出类型
     */
    public final short getInOutType(){
        return inOutType;
    }

    /**
     * null标志，如果可以为空的话，返回true
     * @return boolean null标志，如果可以为空的话，返回true,否则false
     */
    public final boolean getNullable(){
        return nullable;
    }

    /**
     * 获取间隔类型
     * @return int 间隔类型
     */
    public final int getOrigIntervalScale(){
        return origIntervalScale;
    }

    /**
     * 设置间隔类型
     * @param scale int
     */
    public final void setOrigIntervalScale(int scale){
        this.origIntervalScale = scale;

    }

    /**
     * 设置catalog
     * @param b 字节数据
     * @param offset 偏移
     * @param n 长度
     */
    public final void setCatalog(byte[] b, int offset,int n){
        if(n > 0){
            catalog = new byte[n];
            System.arraycopy(b, offset, catalog, 0, n);
            cataName = null;
        }
    }

    /**
     * 设置schema
     * @param b 字节数据
     * @param offset 偏移
     * @param n 长度
     */
    public final void setSchema(byte[] b, int offset,int n){
        if(n > 0){
            schema = new byte[n];
            System.arraycopy(b, offset, schema, 0, n);
            schName = null;
        }
    }

    /**
     * 设置Table
     * @param b 字节数据
     * @param offset 偏移
     * @param n 长度
     */
    public final void setTable(byte[] b, int offset,int n){
        if(n > 0){
            table = new byte[n];
            System.arraycopy(b, offset, table, 0, n);
            tabName = null;
        }
    }

    /**
     * 获取Catalog名称
     * @return String Catalog名称
     */
    public final String getCatalog(){
        if (catalog == null) {
            return "";
        }
        if (cataName == null) {
            cataName = Convertion.getString(catalog, 0, catalog.length, "UTF-16LE");

        }
        return cataName;
    }

    /**
     * 获取Schema名称
     * @return String Schema名称
     */
    public final String getSchema(){
        if (schema == null) {
            return "";
        }
        if (schName == null) {
            schName = Convertion.getString(schema, 0, schema.length, "UTF-16LE");
        }
        return schName;
    }

    /**
     * 获取Table名称
     * @return String Table名称
     */
    public final String getTable(){
        if (table == null) {
            return "";
        }
        if (tabName == null) {
            tabName = Convertion.getString(table, 0, table.length, "UTF-16LE");

        }
        return tabName;
    }

    /**
     * 计算包含某列的最大记录长度
     * @return 包含某列的最大记录长度
     */
    public static int getMaxTupleLen(NdsField[] cols) {
        int tmp_tuple_len = 0;

        // A short index overflows past 32767 columns.
        for (short i = 0; i < cols.length; i++) {
            tmp_tuple_len += cols[i].getPrecision();
        }
        tmp_tuple_len += 4 + 2 * cols.length + 5; // head & align + tail
        return tmp_tuple_len;
    }

}
