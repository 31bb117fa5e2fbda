/*
 * Holds a user, a competence and the matching user competence, which is taken from
 * CompetenceService.bigMap by user and then by competenceId.
 */
package com.quaritra.compliance.androidv17.structures;

import com.quaritra.compliance.androidv17.database.entities.Competence;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.entities.UserCompetence;
import com.quaritra.compliance.androidv17.services.CompetenceService;

public class UserCompetenceCells
{
    private UserCompetence userCompetence = null;
    private Competence competence = null;
    private User user = null;

    public UserCompetenceCells(){}
    /**
     * The lookup chain needs an entry for usr in bigMap; setAll repeats the same lookup so an
     * existing object can be reused.
     */
    public UserCompetenceCells(Competence comp, User usr)
    {
        this.userCompetence = CompetenceService.bigMap.get(usr).get(comp.competenceId);
        this.competence = comp;
        this.user = usr;
    }

    /**
     * The single setters change one field without a new lookup, so userCompetence can stop
     * matching the stored user and competence; setAll keeps all three in step.
     */
    public void setUserCompetence(UserCompetence uc)
    {
        this.userCompetence = uc;
    }
    public void setCompetence(Competence comp)
    {
        this.competence = comp;
    }
    public void setUser(User usr)
    {
        this.user = usr;
    }

    public void setAll(Competence comp, User usr)
    {
        this.userCompetence = CompetenceService.bigMap.get(usr).get(comp.competenceId);
        this.competence = comp;
        this.user = usr;
    }

    public final UserCompetence getUserCompetence()
    {
        return userCompetence;
    }
    public Competence getCompetence()
    {
        return competence;
    }
    public User getUser()
    {
        return user;
    }
}
