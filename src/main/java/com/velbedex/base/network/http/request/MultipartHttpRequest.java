package com.velbedex.base.network.http.request;

import com.velbedex.base.network.b.CodecUtils;
import com.velbedex.base.network.http.common.UrlEncoder;
import com.velbedex.base.network.http.model.GrowableBuffer;

import java.util.Map;

/**
 * 以HTTP POST方式, multipart提交的<BR>
 * 
 *
 */
public class MultipartHttpRequest extends ObjectHttpRequest{
    
    private String fileUrl;
    
    private byte[] fileData;
    /**
     * 表单数据
     */
    private Map<String, String> formParams;
    
    private String fieldName = "pic";        // 服务端字段名
    private String fileName  = "xxxx.jpg";   // 本地文件名
    
    /**
     * Template with two %s slots, filled in toBytes with fieldName and then fileName.
     */
    private String imageHeader = "------com-example-demo------\r\n" +  // 分隔符
                                 "Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"\r\n" +    // fieldName, fileName
                                 "Content-Type: image/jpeg\r\n\r\n";    // 以JPEG格式提交字节
    
    private String binaryHeader = "------com-example-demo------\r\n" +  // 分隔符
                                 "Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"\r\n" +    // fieldName, fileName
                                 "Content-Type: application/octet-stream\r\n\r\n";    // 以二进制方式提交字节
    
    private boolean ready = false;
    
    /**
     * 设置图片文件URL
     * @param url url
     */
    public void setFileUrl(String url) {
        this.fileUrl = url;
    }

    /**
     * 获取文件URL
     * @return url
     */
    public String getFileUrl(){
        return CodecUtils.decode(fileUrl);
    }

    /**
     * 设置图片字节数据
     * @param imgData 图片字节数据
     * @param fieldName field名称
     * @param fileName file名称
     */
    public void setFile(byte[]imgData,String fieldName,String fileName){
        this.fileData = imgData;
        this.fieldName = fieldName;
        this.fileName = fileName;
        
    }
    
    /**
     * 设置表单参数
     * @param commonMap commonMap
     */
    public void mergeGlobalHeaders(Map<String, String> commonMap) {
        this.formParams = commonMap;
    } 

    /**
     * 序列化成byte[]
     * @return 结果
     */
    public byte[] toBytes(){
        // The body is assembled in order: form fields, file part header, file bytes if any,
        // closing boundary. The header and boundary are written even when there is no file data.
        // getBytes() uses the platform default charset.
        byte[] headerBytes = String.format(imageHeader, fieldName, fileName).getBytes();
        byte[] footerBytes = "\r\n------com-example-demo--------\r\n".getBytes();
        
        GrowableBuffer gb = new GrowableBuffer(0);

        byte[] formBytes = encodeFormParts(formParams);
        gb.append(formBytes, 0 , formBytes.length);                     // 附加表单
        gb.append(headerBytes, 0 , headerBytes.length);                 // 附加Header信息
        
        // 可能无文件信息
        if (fileData != null && fileData.length > 0){
            gb.append(fileData, 0, fileData.length);                        // 附加文件数据
        }
        
        gb.append(footerBytes, 0, footerBytes.length);                  // 附加Footler信息
        
        return gb.toByteArray();
    }
    
    /**
     * A null map yields zero bytes. Each field is written as a boundary line, a Content-Disposition line, a
     * blank line, the URL-encoded value and CRLF. If an exception occurs, the fields written so
     * far are kept.
     */
    private byte[] encodeFormParts(Map<String, String> paramsMap) {
        if (paramsMap == null) {
            return "".getBytes();
        }
        
        String value;
        StringBuilder sb = new StringBuilder(calcCapacity(paramsMap.size()));
        try {
        for (String key : paramsMap.keySet()) {
                value = paramsMap.get(key);
                sb.append("------com-example-demo------\r\nContent-Disposition: form-data; name=\"");
                sb.append(key);
                sb.append("\"\r\n\r\n");
                sb.append(UrlEncoder.encode(value));
                sb.append("\r\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return sb.toString().getBytes();
    }
    
    /**
     *  获得表单参数构造的字符串
     * @return Post content String
     */
    public String toFormString() {
        return encodeFormString(formParams);
    }
    /**
     * 对请求参数进行URL编码.
     *
     * @param params 被编码参数
     * @return 编码后结果
     */
    private String encodeFormString(Map<String, String> params) {
        // Builds a string such as "a=1&b=" from {a:"1", b:null}. Null values become empty, only
        // values are URL-encoded, and the order follows the map's iteration.
        if (params == null) {
            return "";
        }

        String value;
        StringBuilder sb = new StringBuilder(calcCapacity(params.size()));
        try {
            for (String key : params.keySet()) {
                value = params.get(key);

                if (value == null) {
                    value = "";
                }

                // url encode query parameter
                value = UrlEncoder.encode(value);

                sb.append(key);
                sb.append('=');
                sb.append(value);
                sb.append('&');
            }

            // The trailing '&' is removed. An empty map gives "".
            if (sb.length() > 0) {
                sb = sb.deleteCharAt(sb.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }
}
