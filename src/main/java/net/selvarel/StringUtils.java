package net.selvarel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 字符串管理类
 */

public class StringUtils {
    /**
     * 获取包的版本号
     */
    public static int getVersionCode(Context context, String packageName) {
        int code = -1;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            code = packageInfo.versionCode;
        } catch (Exception ex) {
        }
        return code;
    }

    /**
     * 把输入的参数按照 "&" 解析成Map
     *
     * @param query 输入的参数
     * @return Map
     */
    public static Map<String, String> parseQuery(final String query){
        final Map<String,String> queryMap = new LinkedHashMap<>();
        try {
            String queryToDecode = query != null?query.trim():null;
            if(queryToDecode !=null && !queryToDecode.isEmpty()){
                final String[] pairs = queryToDecode.split("&");
                for(final String pair : pairs){
                    final String [] parameter = pair.split("=", 2);
                    String keyToDecode = parameter.length > 0?parameter[0]: null;
                    String valueToDecode = parameter.length > 1? parameter[1]: null;
                    if(keyToDecode !=null && !keyToDecode.isEmpty()){
                        String key = URLDecoder.decode(keyToDecode,"UTF-8");
                        if(valueToDecode != null){
                            queryMap.put(key,URLDecoder.decode(valueToDecode,"UTF-8"));
                        }else{
                            queryMap.put(key,"");
                        }
                    }
                }
            }

        }catch (final Exception e){
            e.printStackTrace();
        }
        return queryMap;
    }

    /**
     * 判断是否为空
     */
    public static boolean isBlank(String param) {
        return (param == null ||param.trim().length()==0);
    }

}
