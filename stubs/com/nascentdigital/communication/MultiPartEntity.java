// Stand-in for com.nascentdigital.communication.MultiPartEntity (outside library), written from the app's callers.
package com.nascentdigital.communication;

/**
 * One part of a multipart/form-data request: either a text value or a local file.
 */
public class MultiPartEntity {

    final String name;
    final String contentType;
    final String textValue;
    final String fileName;
    final ServiceClient.MultiPartDataType dataType;
    final String filePath;

    public MultiPartEntity(String name, String contentType, String textValue) {
        this.name = name;
        this.contentType = contentType;
        this.textValue = textValue;
        this.fileName = null;
        this.dataType = null;
        this.filePath = null;
    }

    public MultiPartEntity(String name, String contentType, String fileName,
            ServiceClient.MultiPartDataType dataType, String filePath) {
        this.name = name;
        this.contentType = contentType;
        this.textValue = null;
        this.fileName = fileName;
        this.dataType = dataType;
        this.filePath = filePath;
    }
}
