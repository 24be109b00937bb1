/*
 * Holds the option lists shown by the guide pages: house classes, house types, styles and
 * decoration levels as EngineerStageBean lists, plus a budget list of BudgetBean entries. The
 * fragments read these lists through the host activity's getGuiListBean and hand them to the
 * adapters. The adapters read only name and icon for display, while the click handlers copy id and
 * name into the guide's answer object. Every value is a String or a list, with no validation and
 * no defaults.
 */
package com.android.jiajuol.commonlib.pages.appGuide;

import java.util.List;

public class AppGuiListBean {
    /**
     * Each list stays null until its setter runs, so a reader gets null for any list that was
     * never set.
     */
    private List<BudgetBean> budget;
    private List<EngineerStageBean> decoration_levels;
    private List<EngineerStageBean> house_classes;
    private List<EngineerStageBean> house_types;
    private List<EngineerStageBean> styles;

    public List<BudgetBean> getBudget() {
        return budget;
    }

    public List<EngineerStageBean> getDecoration_levels() {
        return decoration_levels;
    }

    public List<EngineerStageBean> getHouse_classes() {
        return house_classes;
    }

    public List<EngineerStageBean> getHouse_types() {
        return house_types;
    }

    public List<EngineerStageBean> getStyles() {
        return styles;
    }

    public void setBudget(List<BudgetBean> budget) {
        this.budget = budget;
    }

    public void setDecoration_levels(List<EngineerStageBean> decoration_levels) {
        this.decoration_levels = decoration_levels;
    }

    public void setHouse_classes(List<EngineerStageBean> house_classes) {
        this.house_classes = house_classes;
    }

    public void setHouse_types(List<EngineerStageBean> house_types) {
        this.house_types = house_types;
    }

    public void setStyles(List<EngineerStageBean> styles) {
        this.styles = styles;
    }

    /**
     * One selectable option, used by all four option lists so the adapters can bind any of them.
     */
    public static class EngineerStageBean {
        private String icon;
        /**
         * The id is what the click handlers store as the user's choice, alongside name.
         */
        private String id;
        private String name;
        private String sort;

        public String getIcon() {
            return icon;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getSort() {
            return sort;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }
    }

    /**
     * A budget category: class_id and class_name identify it, and class_type carries its cost
     * figures.
     */
    public static class BudgetBean {
        private String class_id;
        private String class_name;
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
         * The four figures are stored as Strings, so a caller doing arithmetic must parse them
         * itself and handle text that is not a number.
         */
        public static class ClassTypeBean {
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
