/*
 * Gson-mapped bundle of one question template with every row that comes with it: categories,
 * classes, permissions, users, groups, projections, auditee links, default actions and findings,
 * sections, questions, answers and their link tables. The qTemplate field holds the template
 * itself, and every other field is an array of database entities. Any array whose key is missing
 * from the JSON stays null, so code reading this object must check before iterating. Gson binds
 * each field by its annotation string, so a Java field can be renamed freely, but the annotation
 * must keep matching the server key exactly.
 */
package com.quaritra.compliance.androidv17.dto.qtemplateModule;

import com.quaritra.compliance.androidv17.database.entities.Answer;
import com.quaritra.compliance.androidv17.database.entities.AnswerClassCategory;
import com.quaritra.compliance.androidv17.database.entities.AnswerDefaultAction;
import com.quaritra.compliance.androidv17.database.entities.AnswerDefaultFinding;
import com.quaritra.compliance.androidv17.database.entities.AnswerExcludedRole;
import com.quaritra.compliance.androidv17.database.entities.AnswerLeadingAnswer;
import com.quaritra.compliance.androidv17.database.entities.AuditeeQTemplate;
import com.quaritra.compliance.androidv17.database.entities.AuditeeTypeQTemplate;
import com.quaritra.compliance.androidv17.database.entities.DefaultAction;
import com.quaritra.compliance.androidv17.database.entities.EventTemplateStageQTemplateProjection;
import com.quaritra.compliance.androidv17.database.entities.EventTemplateZeroStageQTemplateProjection;
import com.quaritra.compliance.androidv17.database.entities.FindingRecommendation;
import com.quaritra.compliance.androidv17.database.entities.GroupQTemplate;
import com.quaritra.compliance.androidv17.database.entities.NonCompliance;
import com.quaritra.compliance.androidv17.database.entities.QSection;
import com.quaritra.compliance.androidv17.database.entities.QSectionQTemplateCategory;
import com.quaritra.compliance.androidv17.database.entities.QSectionQTemplateClass;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.entities.QTemplateActionCategory;
import com.quaritra.compliance.androidv17.database.entities.QTemplateFindingCategory;
import com.quaritra.compliance.androidv17.database.entities.QTemplateProjection;
import com.quaritra.compliance.androidv17.database.entities.QTemplateProjectionQSectionRestriction;
import com.quaritra.compliance.androidv17.database.entities.QTemplateProjectionQuestionRestriction;
import com.quaritra.compliance.androidv17.database.entities.QTemplateQTemplateCategory;
import com.quaritra.compliance.androidv17.database.entities.QTemplateQTemplateClass;
import com.quaritra.compliance.androidv17.database.entities.QTemplateResponsibleRolesToAction;
import com.quaritra.compliance.androidv17.database.entities.QTemplateRolesPermissions;
import com.quaritra.compliance.androidv17.database.entities.QTemplateUser;
import com.quaritra.compliance.androidv17.database.entities.Question;
import com.quaritra.compliance.androidv17.database.entities.QuestionActionCategory;
import com.quaritra.compliance.androidv17.database.entities.QuestionAuditeeType;
import com.quaritra.compliance.androidv17.database.entities.QuestionComments;
import com.quaritra.compliance.androidv17.database.entities.QuestionDocument;
import com.quaritra.compliance.androidv17.database.entities.QuestionFindingCategory;
import com.quaritra.compliance.androidv17.database.entities.QuestionGroupClassCategory;
import com.quaritra.compliance.androidv17.database.entities.QuestionLeadingQuestion;
import com.quaritra.compliance.androidv17.database.entities.QuestionQCategory;
import com.quaritra.compliance.androidv17.database.entities.RoleSetItem;
import com.quaritra.compliance.androidv17.database.entities.TemplateAuditFilterStatus;
import com.quaritra.compliance.androidv17.dto.BaseStructureDto;
import com.google.gson.annotations.SerializedName;

public class QTemplateModuleDto extends BaseStructureDto {

    /**
     * The template row itself, a single object rather than an array; it is null if the key is
     * absent.
     */
    @SerializedName("QTemplate")
    public QTemplate qTemplate;

    /**
     * The JSON key contains an underscore that the Java name drops, and the key must keep the
     * underscore to match.
     */
    @SerializedName("QTemplate_QTemplateCategory")
    public QTemplateQTemplateCategory[] qTemplateQTemplateCategory;

    @SerializedName("QuestionQCategory")
    public QuestionQCategory[] questionQCategory;

    @SerializedName("QSectionQTemplateCategory")
    public QSectionQTemplateCategory[] qSectionQTemplateCategory;

    @SerializedName("TemplateAuditFilterStatus")
    public TemplateAuditFilterStatus[] templateAuditFilterStatus;

    @SerializedName("QTemplateRolesPermissions")
    public QTemplateRolesPermissions[] qTemplateRolesPermissions;

    @SerializedName("QTemplateUser")
    public QTemplateUser[] qTemplateUser;

    /**
     * The Java name is plural while the key GroupQTemplate is singular, a pattern several array
     * fields here follow.
     */
    @SerializedName("GroupQTemplate")
    public GroupQTemplate[] groupQTemplates;

    /**
     * The key says QTemplateType but the element type is QTemplateQTemplateClass; Gson binds by
     * the annotation, so the entity class name does not need to match the key.
     */
    @SerializedName("QTemplate_QTemplateType")
    public QTemplateQTemplateClass[] qTemplateQTemplateType;

    @SerializedName("NonCompliance")
    public NonCompliance[] nonCompliance;

    @SerializedName("FindingRecommendation")
    public FindingRecommendation[] findingRecommendation;

    /**
     * The Java name is plural against the singular key QTemplateProjection; the restriction and
     * event stage keys further down are built on this same name with an underscore.
     */
    @SerializedName("QTemplateProjection")
    public QTemplateProjection[] qTemplateProjections;

    @SerializedName("AuditeeTypeQTemplate")
    public AuditeeTypeQTemplate[] auditeeTypeQTemplates;

    @SerializedName("AuditeeQTemplate")
    public AuditeeQTemplate[] auditeeQTemplate;

    @SerializedName("QTemplateFindingCategory")
    public QTemplateFindingCategory[] qTemplateFindingCategory;

    @SerializedName("DefaultAction")
    public DefaultAction[] defaultAction;

    @SerializedName("QTemplateActionCategory")
    public QTemplateActionCategory[] qTemplateActionCategory;

    @SerializedName("QTemplateResponsibleRolesToAction")
    public QTemplateResponsibleRolesToAction[] qTemplateResponsibleRolesToAction;

    @SerializedName("QuestionActionCategory")
    public QuestionActionCategory[] questionActionCategory;

    @SerializedName("QuestionFindingCategory")
    public QuestionFindingCategory[] questionFindingCategory;

    @SerializedName("QuestionAuditeeType")
    public QuestionAuditeeType[] questionAuditeeType;

    /**
     * Questions and answers arrive as flat arrays, not nested under sections, so any grouping has
     * to be done by the code that reads this object.
     */
    @SerializedName("Question")
    public Question[] question;

    @SerializedName("Answer")
    public Answer[] answer;

    @SerializedName("AnswerDefaultAction")
    public AnswerDefaultAction[] answerDefaultAction;

    @SerializedName("AnswerLeadingAnswer")
    public AnswerLeadingAnswer[] answerLeadingAnswer;

    @SerializedName("AnswerDefaultFinding")
    public AnswerDefaultFinding[] answerDefaultFinding;

    @SerializedName("AnswerClassCategory")
    public AnswerClassCategory[] answerClassCategory;

    @SerializedName("AnswerExcludedRole")
    public AnswerExcludedRole[] answerExcludedRole;

    @SerializedName("QuestionGroupClassCategory")
    public QuestionGroupClassCategory[] questionGroupClassCategory;

    @SerializedName("QuestionDocument")
    public QuestionDocument[] questionDocument;

    /**
     * The key is the singular QuestionComment while the entity class is QuestionComments; the key
     * must stay singular to match.
     */
    @SerializedName("QuestionComment")
    public QuestionComments[] questionComment;

    @SerializedName("QuestionLeadingQuestion")
    public QuestionLeadingQuestion[] questionLeadingQuestion;

    @SerializedName("RoleSetItem")
    public RoleSetItem[] roleSetItems;

    /**
     * The key joins the two names with an underscore; the Java field drops the underscore and adds
     * a plural s.
     */
    @SerializedName("EventTemplateStage_QTemplateProjection")
    public EventTemplateStageQTemplateProjection[] eventTemplateStageQTemplateProjections;

    /**
     * Same underscore key pattern as the stage projection field above; the section restriction
     * rows and the question restriction rows come in as separate arrays.
     */
    @SerializedName("QTemplateProjection_QSectionRestriction")
    public QTemplateProjectionQSectionRestriction[] qTemplateProjectionQSectionRestrictions;

    @SerializedName("QTemplateProjection_QuestionRestriction")
    public QTemplateProjectionQuestionRestriction[] qTemplateProjectionQuestionRestrictions;

    /**
     * Sections are declared after questions and answers, but Gson matches by key, so field order
     * in this class has no effect on parsing.
     */
    @SerializedName("QSection")
    public QSection[] qSection;

    @SerializedName("QSectionQTemplateClass")
    public QSectionQTemplateClass[] qSectionQTemplateClass;

    /**
     * Same underscore key pattern as eventTemplateStageQTemplateProjections, with ZeroStage in
     * place of Stage.
     */
    @SerializedName("EventTemplateZeroStage_QTemplateProjection")
    public EventTemplateZeroStageQTemplateProjection[] eventTemplateZeroStageQTemplateProjections;

}
