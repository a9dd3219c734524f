/*
 * Holds a bill type's code, company, name, description, type and disabled flag. It also stores
 * prefix, numberCount, beUseDate, dateFormatString, cutString and an external tmsId as plain
 * properties. Two bill types are equal when their code and company match, whatever their other
 * fields hold.
 */
package com.dev.swms.server.model.base;

import com.dev.energy.server.model.Entity;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/** 
 * 单据类别
 */
public class BillType extends  Entity {

	public Long getTmsId() {
		return tmsId;
	}

	public void setTmsId(Long tmsId) {
		this.tmsId = tmsId;
	}

	public boolean isBeUseDate() {
		return beUseDate;
	}

	public void setBeUseDate(boolean beUseDate) {
		this.beUseDate = beUseDate;
	}

	public String getCutString() {
		return cutString;
	}

	public void setCutString(String cutString) {
		this.cutString = cutString;
	}

	public String getDateFormatString() {
		return dateFormatString;
	}

	public void setDateFormatString(String dateFormatString) {
		this.dateFormatString = dateFormatString;
	}

	public int getNumberCount() {
		return numberCount;
	}

	public void setNumberCount(int numberCount) {
		this.numberCount = numberCount;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	// Fields    

    private Structure company;
    private String code;
    private String name;
    private String description; 
    private String type;
    /**
     * disabled and beUseDate start false, and numberCount starts at 0 until it is set.
     */
    private boolean disabled=false;
    private String prefix;
    private int numberCount;
    private boolean beUseDate=false;
    private String dateFormatString;
    private String cutString;
    /**
     * A Long, so it stays null until it is assigned, unlike the primitive fields.
     */
    private Long tmsId;

    // Constructors

    /** default constructor */
    protected BillType() {
    }

    /**
     * Combines code and then company, the same fields equals compares, so equal bill types hash
     * alike. Changing either field on an instance already in a hash-based set leaves that instance
     * under its old hash.
     */
    public int hashCode(){
         return new HashCodeBuilder()
                .append(this.code)
                .append(this.company)
                .toHashCode();
    }
    
    public boolean equals(Object other){
         // The instanceof test also rejects null, and the other object's fields are read through
         // its getters.
         if ( (other instanceof BillType) == false ) return false;
         BillType castOther = ( BillType ) other; 
         return new EqualsBuilder()
             .append(this.code, castOther.getCode())
             .append(this.company, castOther.getCompany())
             .isEquals();
    }
    
	// Property accessors

    public Structure getCompany() {
        return this.company;
    }
    public void setCompany(Structure company) {
        this.company=company;
    }
    public boolean isDisabled() {
        return this.disabled;
    }
    public void setDisabled(boolean disabled) {
        this.disabled=disabled;
    }

    public String getCode() {
        return this.code;
    }
    public void setCode(String code) {
        this.code=code;
    }
    public String getDescription() {
        return this.description;
    }
    public void setDescription(String description) {
        this.description=description;
    }
    public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type=type;
    }

}
