/*
 * Models budget data as nested beans: a PriceFormula holds a list of BudgetBean, and each
 * BudgetBean holds an id, a name and one ClassTypeBean with four string values. Callers walk from
 * getBudget through each entry's getClass_type to reach the values. Every level is a plain mutable
 * holder with no validation or computation, so each step must allow for nulls.
 */
package com.android.jiajuol.commonlib.biz.dtos;

import java.util.List;

public class PriceFormula {

    /**
     * Null until setBudget is called; an absent list and an empty one must be handled separately
     * by callers.
     */
    private List<BudgetBean> budget;

    public List<BudgetBean> getBudget() {
        return budget;
    }

    public void setBudget(List<BudgetBean> budget) {
        this.budget = budget;
    }

    /**
     * The class is static, so a BudgetBean holds no reference to an enclosing PriceFormula and can
     * be created on its own.
     */
    public static class BudgetBean {

        private String class_id;
        private String class_name;
        /**
         * A budget entry may have a null class_type, so check it before reading any of its four
         * values.
         */
        private ClassTypeBean class_type;

        public String getClass_id() {
            return class_id;
        }

        public String getClass_name() {
            return class_name;
        }

        public ClassTypeBean getClass_type() {
            return class_type;
        }

        public void setClass_id(String class_id) {
            this.class_id = class_id;
        }

        public void setClass_name(String class_name) {
            this.class_name = class_name;
        }

        public void setClass_type(ClassTypeBean class_type) {
            this.class_type = class_type;
        }

        /**
         * Also static, so it can be constructed without any BudgetBean.
         */
        public static class ClassTypeBean {

            /**
             * All four values are text; any price calculation must parse them first, and a null or
             * non-numeric value will fail that parse.
             */
            private String manual_percent;
            private String material_percent;
            private String new_per_square;
            private String old_per_square;

            public String getManual_percent() {
                return manual_percent;
            }

            public String getMaterial_percent() {
                return material_percent;
            }

            public String getNew_per_square() {
                return new_per_square;
            }

            public String getOld_per_square() {
                return old_per_square;
            }

            public void setManual_percent(String manual_percent) {
                this.manual_percent = manual_percent;
            }

            public void setMaterial_percent(String material_percent) {
                this.material_percent = material_percent;
            }

            public void setNew_per_square(String new_per_square) {
                this.new_per_square = new_per_square;
            }

            public void setOld_per_square(String old_per_square) {
                this.old_per_square = old_per_square;
            }
        }
    }
}
