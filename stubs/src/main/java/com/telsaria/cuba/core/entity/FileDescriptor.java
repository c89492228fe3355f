/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.entity;

import com.telsaria.chile.core.annotations.NamePattern;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/** A stored file: its name, extension, size and creation date; the content lives in the file storage. */
@Entity(name = "sys$FileDescriptor")
@Table(name = "SYS_FILE")
@NamePattern("%s|name")
public class FileDescriptor extends StandardEntity {
    private static final long serialVersionUID = 1L;

    @Column(name = "NAME", nullable = false, length = 500)
    protected String name;

    @Column(name = "EXT", length = 20)
    protected String extension;

    @Column(name = "FILE_SIZE")
    protected Long size;

    @Column(name = "CREATE_DATE")
    protected Date createDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
