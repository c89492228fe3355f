/* Stand-in for the platform: only what the application calls. */
package com.telsaria.bpm.entity;

import com.telsaria.cuba.core.entity.StandardEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/** A running process, to which the process actors belong. */
@Entity(name = "bpm$ProcInstance")
@Table(name = "BPM_PROC_INSTANCE")
public class ProcInstance extends StandardEntity {
    private static final long serialVersionUID = 1L;
}
