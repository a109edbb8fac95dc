/*
 * Holds the server's answer to warehouse/detail (ApiService.getDetailByDeviceId): BaseResponse's
 * code and msg plus one DataBean that describes a device's warehouse.
 */
package com.alvenex.meeting.bean;

/**
 * The warehouse (料仓) detail of a device.
 */
public class StorageDataBean extends BaseResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Fields missing from the answer keep Java's defaults, 0 or null, and a warehouseStatus of 0
     * matches none of the listed states.
     */
    public static class DataBean {
        /** 料仓状态: 1 空, 2 待检, 3 已检, 4 and 9 不合格 */
        private int warehouseStatus;
        private String warehouseName;
        /** 存量, in percent */
        private int quantity;
        /** 材料批次 */
        private String number;
        /** 材料类型 */
        private String typeName;
        /** 规格型号 */
        private String categoryModelId;
        /** 进场时间 */
        private String inDate;
        /** 料仓库存(t) */
        private String repertoryAmend;

        public int getWarehouseStatus() {
            return warehouseStatus;
        }

        public String getWarehouseName() {
            return warehouseName;
        }

        /**
         * quantity is a whole percent, while repertoryAmend and inDate stay strings as the server
         * sends them.
         */
        public int getQuantity() {
            return quantity;
        }

        public String getNumber() {
            return number;
        }

        public String getTypeName() {
            return typeName;
        }

        public String getCategoryModelId() {
            return categoryModelId;
        }

        public String getInDate() {
            return inDate;
        }

        public String getRepertoryAmend() {
            return repertoryAmend;
        }
    }
}
