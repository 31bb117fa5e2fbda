/*
 * Static helpers used across the app: label and SQL IN-clause string building, flattening a
 * BushTree subtree into ids, reflection over declared fields, recursive deletion and long/boolean
 * conversion. The two tree methods look up the node for an id and then walk its children
 * depth-first through the private addNodeIds overloads. The requested id always comes first,
 * followed by each descendant id in pre-order. getAnnotatedDeclaredFields filters the array built
 * by getDeclaredFields.
 */
package com.quaritra.compliance.androidv17.utils;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Commons {


    /**
     * Adds an asterisk only when required is true; ("Name", true) gives *Name, while ("Name",
     * false) returns the text unchanged.
     */
    public static String getMandatoryString(String string, boolean required){
        return (required?"*":"")+string;
    }

    public static String getQuotedString(String string) {
        return "\"" + string + "\"";
    }

    /**
     * Replaces the entities in a fixed order, so &amp; is decoded last; "&amp;lt;" therefore
     * becomes "&lt;" rather than "<".
     */
    public static String replaceHtmlTags(String string) {
        return string.replace("&nbsp;", " ").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&amp;", "&");
    }


    /**
     * Gives the id followed by each descendant id, such as "5, 7, 9"; when the tree has no node
     * for id, the result is just "5".
     */
    public static String  getClauseFromBushTreeNode(BushTree bushTree, long id){
        Node<Object, TreeNode> node = bushTree.getNode(id);
        StringBuilder sb = new StringBuilder();
        sb.append(id);
        if(node!=null)
            for (Node item: node.getNodes().values()){
                addNodeIds(item, sb);

            }


        return sb.toString();

    }

    /**
     * The first element is the id boxed as a Long; descendants add whatever their getId returns.
     */
    public static List<Object>  getListFromBushTreeNode(BushTree bushTree, long id){
        Node<Object, TreeNode> node = bushTree.getNode(id);
        List<Object> objects = new ArrayList<>();
        objects.add(id);
        if(node!=null)
            for (Node item: node.getNodes().values()){
                addNodeIds(item, objects);

            }


        return objects;

    }


    /**
     * Double-quotes each value, so {a, b} yields IN ("a", "b") padded with spaces; a null or empty
     * collection yields an empty IN ().
     */
    public static String createInClause(Collection<String> values){
        if(values == null || values.size() == 0)
            return " IN () ";
        Iterator<String> iterator = values.iterator();
        StringBuilder sb = new StringBuilder();
        sb.append(" IN (");
        // The first value is written without a separator, so commas appear only between values.
        sb.append(getQuotedString(iterator.next()));
        while (iterator.hasNext()){
            sb.append(", ").append(getQuotedString(iterator.next()));
        }
        sb.append(") ");
        return sb.toString();
    }

    /**
     * Appends this node's id and then recurses into each child in the iteration order of its child
     * map, which gives pre-order output.
     */
    private static void addNodeIds(Node<Object,TreeNode> node, StringBuilder sb){
        sb.append(", ").append(node.getValue().getId());
        for (Node item: node.getNodes().values()){
            addNodeIds(item, sb);
        }
    }

    private static void addNodeIds(Node<Object,TreeNode> node, List<Object> ids){
        ids.add(node.getValue().getId());
        for (Node item: node.getNodes().values()){
            addNodeIds(item, ids);
        }
    }

    /**
     * When parent is true, appends the fields of each superclass after the subclass's own fields,
     * recursing until getSuperclass returns null, as it does for Object.
     */
    public static Field[] getDeclaredFields(Class clazz, boolean parent){
        List<Field> fields = new LinkedList<Field>();
        Collections.addAll(fields, clazz.getDeclaredFields());
        if(!parent){
            return  fields.toArray(new Field[fields.size()]);
        }
        Class currentClazz = clazz.getSuperclass();
        if(currentClazz!=null){
            Field[] parentfields = getDeclaredFields(clazz.getSuperclass(), parent);
            if(parentfields.length>0){
                Collections.addAll(fields, parentfields);
            }
        }
        return fields.toArray(new Field[fields.size()]);
    }

    public static Field[] getAnnotatedDeclaredFields(Class clazz, Class<? extends Annotation> annotation, boolean iterateSuperclass){
        Field[] declaredFields = getDeclaredFields(clazz, iterateSuperclass);
        List<Field> resultFields = new LinkedList<Field>();
        for (Field field: declaredFields) {
            if(field.isAnnotationPresent(annotation))
                resultFields.add(field);
        }
        return resultFields.toArray(new Field[resultFields.size()]);
    }

    public static IllegalStateException getISException(Class clazz, SQLException e){

        return new IllegalStateException("cannot query "+clazz.getSimpleName() + " entries", e);
    }

    public static boolean objectEquals(Object left, Object right){
        // Two nulls count as equal, null and non-null do not, and otherwise left.equals decides.
        return left == null? right == null : left.equals(right);
    }

    /**
     * Children are deleted first because File.delete removes only empty directories; listFiles
     * returns null for a plain file, so single files are handled too.
     */
    public static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if(files!= null)
            for (File item:files) {
                deleteDir(item);
            }
        dir.delete();
    }

    public static boolean booleanFromLong(long bool){
        return bool!=0;
    }


    public static long booleanToLong(boolean bool){
        return bool?1:0;
    }
}
