package com.zalralix.xcelerate.workflow;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.WorkflowableObjectFactory;
import com.zalralix.xcelerate.util.BaseTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Reads workflow assignment rows from this table, each joined to its owning row in the workflow
 * object manager's table, and filters them through prepared statements with bound parameters.
 */
public class WorkflowEngine extends BaseTable implements IWorkflowEngine {

    // var to hold IWorkflowObjectManger reference
    private WorkflowObjectManager objectManager = null;
    
    // var to hold IUserManager reference
    private IUserManager userManager = null;


    /**
     * Builds the prepared SQL query and its bind parameters from the given
     * filters and runs it against this table joined with the object table.
     */
    private IList _queryPrepStmt(
            final Long pubid,
            final IWorkflowableObject[] objects,
            final int objectOffset,
            final int objectCount,
            final Integer[] processStatus,
            final Integer[] processNotStatus,
            final Integer[] status,
            final Integer[] notStatus,
            final Integer[] disposition,
            final String[] stateID,
            final String[] groupID,
            final String[] notGroupID,
            final String[] assignedUserID,
            final boolean limitAssignedRoles,
            final String[] notAssignedUserID,
            final String[] assignerUserID,
            final String[] disposerUserID,
            final String assignedBefore,
            final String assignedAfter,
            final String disposeBefore,
            final String disposeAfter,
            final Boolean overdue,
            final Integer[] overdueDeltas,
            final Boolean processOverdue,
            final Integer[] processOverdueDeltas,
            final String[] processID,
            final int orderTime,
            final boolean descending) throws AssetException {

        StringBuffer where = new StringBuffer();

        // One entry per '?' in the SQL, in the order the placeholders are appended. Every branch
        // below appends its SQL and its arguments together so the two stay aligned; a placeholder
        // without an argument, or the reverse, shifts every later binding.
        ArrayList<String> pArgs = new ArrayList<String>();

        // Mode 2 adds the computed ISZERO column (1 when the assignment has no deadline, stored as
        // 0) so the ORDER BY below can put undated rows after dated ones. The object table's
        // deadline is aliased to cs_processdeadline because this table's own cs_deadline already
        // comes through the '*'.
        if(orderTime == 2){
            where.append("SELECT DISTINCT "+getTableName()+".*,"+
                        objectManager.getTableName()+"."+WorkflowObjectManager.getObjectColumn()+","+
                        objectManager.getTableName()+"."+WorkflowObjectManager.getProcessColumn()+","+
                        objectManager.getTableName()+"."+WorkflowObjectManager.getDeadlineColumn()+" AS cs_processdeadline,"+
                        objectManager.getTableName()+"."+WorkflowObjectManager.getStatusColumn()+", CASE WHEN "+
            								getTableName()+"."+"cs_deadline"+" = 0 THEN 1 ELSE 0 END AS ISZERO"+
                        " FROM "+
                        getTableName()+","+
                        objectManager.getTableName()+
            " WHERE "+getTableName()+"."+"cs_ownerid"+"="+
                              objectManager.getTableName()+"."+WorkflowObjectManager.getIDColumn());
        }
        else{
            where.append("SELECT DISTINCT "+getTableName()+".*,"+
              objectManager.getTableName()+"."+WorkflowObjectManager.getObjectColumn()+","+
              objectManager.getTableName()+"."+WorkflowObjectManager.getProcessColumn()+","+
              objectManager.getTableName()+"."+WorkflowObjectManager.getDeadlineColumn()+" AS cs_processdeadline,"+
              objectManager.getTableName()+"."+WorkflowObjectManager.getStatusColumn()+" FROM "+
              getTableName()+","+
              objectManager.getTableName()+
            " WHERE "+getTableName()+"."+"cs_ownerid"+"="+
                              objectManager.getTableName()+"."+WorkflowObjectManager.getIDColumn());
        }

        
        
        // Each multi-value filter is wrapped in parentheses so its ORs do not bind against the
        // ANDs around it. A row matches if it has any of the listed values.
        if (processID != null && processID.length > 0) {
            where.append(" AND (");
            for (int i = 0; i < processID.length; ++i) {
                if (i > 0) {
                    where.append(" OR ");
                }

                where.append(objectManager.getTableName()+"." +
                                WorkflowObjectManager.getProcessColumn() + "=?");
                pArgs.add(processID[i]);
            }
            where.append(")");

        }

        if (objects != null && objects.length > 0) {
            where.append(" AND " + objectManager.getTableName()+"." + WorkflowObjectManager.getObjectColumn() +
                         " IN(");

            int j = 0;
            // The bound names come from objects[objectOffset] through objects[objectOffset +
            // objectCount - 1], not from the whole array. The caller must keep that range inside
            // the array, or the index goes out of bounds. j always equals i here.
            for (int i = 0; i < objectCount; ++i) {
                if (i > 0) {
                    where.append(",");
                }

                where.append("?");
                pArgs.add(WorkflowableObjectFactory.getName(objects[objectOffset +
                                                                                j++]));

            }
            where.append(")");

        }

        if (processStatus != null && processStatus.length > 0) {
              where.append(" AND (");
              for (int i = 0; i < processStatus.length; ++i) {
                  if (i > 0) {
                      where.append(" OR ");
                  }

                  where.append(objectManager.getTableName()+"." +
                                 WorkflowObjectManager.getStatusColumn() + "=?");
                  pArgs.add(
                        WorkflowObjectManager.statusToString(
                            processStatus[i].intValue()));
              }
              where.append(")");

          }
          
        // The negated lists are joined with AND, so a row matches only if it has none of the
        // listed statuses.
        if (processNotStatus != null && processNotStatus.length > 0) {
              where.append(" AND (");
              for (int i = 0; i < processNotStatus.length; ++i) {
                  if (i > 0) {
                      where.append(" AND ");
                  }

                  where.append(objectManager.getTableName()+"." +
                                 WorkflowObjectManager.getStatusColumn() + "!=?");
                  pArgs.add(
                        WorkflowObjectManager.statusToString(
                            processNotStatus[i].intValue()));
              }
              where.append(")");

          }          

        if (status != null && status.length > 0) {
            where.append(" AND (");
            for (int i = 0; i < status.length; ++i) {
                if (i > 0) {
                    where.append(" OR ");
                }

                where.append(getTableName()+"." + "cs_isactive" + "=?");
                pArgs.add(statusToString(status[i].intValue()));
            }
            where.append(")");

        }

        if (notStatus != null && notStatus.length > 0) {
            where.append(" AND (");
            for (int i = 0; i < notStatus.length; ++i) {
                if (i > 0) {
                    where.append(" AND ");
                }

                where.append(getTableName()+"." + "cs_isactive" + "!=?");
                pArgs.add(statusToString(notStatus[i].intValue()));
            }
            where.append(")");

        }

        if (disposition != null && disposition.length > 0) {
            where.append(" AND (");
            for (int i = 0; i < disposition.length; ++i) {
                if (i > 0) {
                    where.append(" OR ");
                }

                where.append(getTableName()+"." + "cs_disposition" + "=?");
                pArgs.add(dispositionToString(disposition[i].intValue()));
            }
            where.append(")");

        }

        if (stateID != null && stateID.length > 0) {
            where.append(" AND (");
            for (int i = 0; i < stateID.length; ++i) {
                if (i > 0) {
                    where.append(" OR ");
                }

                where.append(getTableName()+"." + "cs_workflowstatus" + "=?");
                pArgs.add(stateID[i]);
            }
            where.append(")");

        }

        // A null or empty group ID becomes "IS NULL" and binds no argument. For example, {"",
        // "g1"} gives (groupid IS NULL OR groupid=?) with one argument.
        if (groupID != null && groupID.length > 0) {

              where.append(" AND (");
              for (int i = 0; i < groupID.length;) {
                  if (i > 0) {
                      where.append(" OR ");
                  }

                  // The index is advanced here rather than in the for header, so the "i > 0" test
                  // above still sees the position of the current entry.
                  final String g = groupID[i++];
                  if (g == null || g.length() == 0) {
                      where.append(getTableName()+"." +
                                     "cs_groupid" + " IS NULL");
                  } else {
                      where.append(getTableName()+"." +
                                     "cs_groupid" + "=?");
                      pArgs.add(g);
                  }
              }
              where.append(")");

          }

        
          // A null or empty entry becomes "IS NOT NULL", so {"", "g1"} matches rows that have a
          // group and whose group is not g1.
          if (notGroupID != null && notGroupID.length > 0) {

              where.append(" AND (");
              for (int i = 0; i < notGroupID.length;) {
                  if (i > 0) {
                      where.append(" AND ");
                  }

                  final String g = notGroupID[i++];
                  if (g == null || g.length() == 0) {
                      where.append(getTableName()+"." +
                                     "cs_groupid" + " IS NOT NULL");
                  } else {
                      where.append(getTableName()+"." +
                                     "cs_groupid" + "!=?");
                      pArgs.add(g);
                  }
              }
              where.append(")");

          }          

        // Each user gets its own parentheses, so the role restriction is ANDed only with that
        // user's cs_assignedto test and not with the other users in the OR list.
        if (assignedUserID != null && assignedUserID.length > 0) {

          where.append(" AND (");
          for (int i = 0; i < assignedUserID.length; ++i) {
            if (i > 0) {
              where.append(" OR ");
            }
            where.append("(");
            final String assignedUID = assignedUserID[i];
            if (assignedUID == null || assignedUID.length() == 0) {
              where.append(getTableName()+"." +
                           "cs_assignedto" + " IS NULL");
            } else {
              where.append(getTableName()+"." +
                           "cs_assignedto" + "=?");
              pArgs.add(assignedUID);
            }

          // Role limiting happens only when a publication ID is given. If the user's roles cover
          // all roles, no restriction is added. Otherwise the row must have no assigned role, or
          // one of the user's roles.
          if(limitAssignedRoles && pubid != null){ // limit by role
              final IRoleList roles = userManager.getUserRoles(assignedUID,pubid.toString());
              if (!roles.isAll()) {
                where.append(" AND (" + getTableName()+"." + "cs_assignedrole" + " IS NULL");
                final String[] roleArray = roles.getRoles();
                // With an empty role list, only rows with no assigned role match for this user.
                if (roleArray.length > 0) {
                  where.append(" OR "+getTableName()+"." +
                               "cs_assignedrole" + " IN(");
                  for (int g = 0; g < roleArray.length; ++g) {
                      if (g > 0) {
                          where.append(",");
                      }
                      where.append("?");
                      pArgs.add(roleArray[g]);
                  }
                  where.append(")");
                }
                where.append(")");
              }
          }
          where.append(")");
        }
        where.append(")");

      }

        if (notAssignedUserID != null && notAssignedUserID.length > 0) {
              where.append(" AND (");
              for (int i = 0; i < notAssignedUserID.length;) {
                  if (i > 0) {
                      where.append(" AND ");
                  }

                  final String a = notAssignedUserID[i++];
                  if (a == null || a.length() == 0) {
                      where.append(getTableName()+"." +
                                     "cs_assignedto" + " IS NOT NULL");
                  } else {
                      where.append(getTableName()+"." +
                                     "cs_assignedto" + "!=?");
                      pArgs.add(a);
                  }
              }
              where.append(")");

          }
        
        if (assignerUserID != null && assignerUserID.length > 0) {

            where.append(" AND (");
            for (int i = 0; i < assignerUserID.length; ++i) {
                if (i > 0) {
                    where.append(" OR ");
                }

                where.append(getTableName()+"." + "cs_assignedby" + "=?");
                pArgs.add(assignerUserID[i]);

            }
            where.append(")");

        }

        if (disposerUserID != null && disposerUserID.length > 0) {

            where.append(" AND (");
            for (int i = 0; i < disposerUserID.length; ++i) {
                if (i > 0) {
                    where.append(" OR ");
                }

                where.append(getTableName()+"." + "cs_clearedby" + "=?");
                pArgs.add(disposerUserID[i]);

            }
            where.append(")");

        }


        // If they specify a latest assigned date,
        // then find all assigned on or before it.
        if (assignedBefore != null) {

              where.append(" AND ");
              where.append(getTableName()+"." + "cs_assigndate" + "<=?");
              pArgs.add(assignedBefore);
        }


        // If they specify an earliest assigned date,
        // then find all assigned on or after it.
        if (assignedAfter != null) {

           where.append(" AND ");
           where.append(getTableName()+"." + "cs_assigndate" + ">=?");
           pArgs.add(assignedAfter);
        }


        // If they specify a latest disposition date,
        // then find all disposed on or before it.
        if (disposeBefore != null) {

              where.append(" AND ");
              where.append(getTableName()+"." + "cs_cleardate" + "<=?");
              pArgs.add(disposeBefore);
        }


        // If they specify an earliest disposition date,
        // then find all disposed on or after it.
        if (disposeAfter != null) {

           where.append(" AND ");
           where.append(getTableName()+"." + "cs_cleardate" + ">=?");
           pArgs.add(disposeAfter);
        }

        // find all workflows that are overdue by a certain date

        final long nowDate = (new Date()).getTime();
        // Current time in epoch milliseconds, as a string, because every argument is bound as a
        // string. All deadline comparisons use this one value, so the whole query sees a single
        // "now".
        final String now = new Long(nowDate).toString();

        // A deadline of 0 means there is no deadline. Such rows are never overdue and always count
        // as not overdue.
        if (overdue != null) {
            where.append(" AND ");
            if (overdue.booleanValue()) {
                // If they specify a certain date,
                // then find all <= this date.
                where.append(getTableName()+"." + "cs_deadline" + "!=0 AND " +
                             getTableName()+"." + "cs_deadline" + "<=?");
                pArgs.add(now);
            } else {
                // find all == 0 or > this date
                where.append("(" + getTableName()+"." + "cs_deadline" + "=0 OR " +
                             getTableName()+"." + "cs_deadline" + ">?)");
                pArgs.add(now);
            }
        }

        if (overdueDeltas != null && overdueDeltas.length > 0) {
              where.append(" AND (");
              for (int i = 0; i < overdueDeltas.length; ++i) {
                  if (i > 0) {
                      where.append(" OR ");
                  }
                  // Deltas are in minutes and are widened to long before multiplying, so the
                  // millisecond offset cannot overflow int. For example, -30 gives now - 1,800,000
                  // (deadlines at or before 30 minutes ago), and 60 gives the window now to now +
                  // 3,600,000 (due within the next hour). A delta of 0 matches only a deadline
                  // equal to now.
                  final long delta = overdueDeltas[i].intValue();
                  final String queryDeadline = new Long(nowDate + delta * 1000*60).toString();

                      where.append("(" + getTableName()+"." + "cs_deadline" + "!=0 AND ");

                      // A negative delta binds one argument and a non-negative delta binds two.
                      // The order is now, then queryDeadline, to match the ">=? AND <=?" text.
                      if (delta < 0) {
                          where.append(getTableName()+"." + "cs_deadline" + "<=?");
                          pArgs.add(queryDeadline);

                      } else {
                          where.append(getTableName()+"." + "cs_deadline" + ">=? AND " +
                                  getTableName()+"." + "cs_deadline" + "<=?");
                          pArgs.add(now);
                          pArgs.add(queryDeadline);
                      }

                      where.append(")");

              }

              where.append(")");
          }


        // Same rules as above, but applied to the workflow object's deadline rather than the
        // assignment's.
        if (processOverdue != null) {
            where.append(" AND ");
            if (processOverdue.booleanValue()) {
                // find all with a deadline <= this date.

                where.append(objectManager.getTableName()+"."+
                	"cs_deadline" + "!=0 AND " +
                	objectManager.getTableName()+"."+
                	"cs_deadline" + "<=?");
                pArgs.add(now);

            } else {
                // find all with no deadline (== 0) or a deadline > this date
                where.append("(" + objectManager.getTableName()+"."+
                	"cs_deadline" + "=0 OR " +
                	objectManager.getTableName()+"."+
                	"cs_deadline" + ">?)");
                pArgs.add(now);
            }
        }

          // Same minute arithmetic and argument order as the assignment deltas, applied to the
          // object table's deadline.
          if (processOverdueDeltas != null && processOverdueDeltas.length > 0) {
                where.append(" AND (");
                for (int i = 0; i < processOverdueDeltas.length; ++i) {
                    if (i > 0) {
                        where.append(" OR ");
                    }
                    final long delta = processOverdueDeltas[i].intValue();

                    final String queryDeadline = new Long(nowDate + delta * 1000*60).toString();

                        where.append("(" + objectManager.getTableName()+"." +
                        	"cs_deadline" + "!=0 AND ");

                        if (delta < 0) {
                            where.append(objectManager.getTableName()+"." + "cs_deadline" + "<=?");
                            pArgs.add(queryDeadline);

                        } else {
                            where.append(objectManager.getTableName()+"." + "cs_deadline" + ">=? AND " +
                            	objectManager.getTableName()+"." + "cs_deadline" + "<=?");
                            pArgs.add(now);
                            pArgs.add(queryDeadline);
                        }

                        where.append(")");

                }

                where.append(")");
            }








        // 1 orders by assignment date, and 2 orders by deadline with undated rows last. 0 adds no
        // ORDER BY.
        switch (orderTime) {
        case 1:
          where.append(" ORDER BY ");
          where.append(getTableName()+"." + "cs_assigndate");
          break;
        case 2:
        	where.append(" ORDER BY ISZERO ASC, ");
        	where.append(getTableName()+"." + "cs_deadline");
			break;
        default:
          break;
        }

        // The direction is attached only to the last sort key. In mode 2, ISZERO stays ascending,
        // so undated rows remain at the end whether deadlines run up or down.
        if (orderTime != 0) {
            if (descending)
                where.append(" DESC");
            else
                where.append(" ASC");
        }


        final PreparedStmt stmt = new PreparedStmt(where.toString(),
        								Arrays.asList(
        									getTableName(),
        									objectManager.getTableName()
                						)
              );

        StatementParam param = stmt.newParam();

        int i = 0;
        // Every argument, including statuses, dispositions and millisecond times, is bound as a
        // string in the order it was collected.
        for (final String p : pArgs) {
            // 12 is the string (VARCHAR) element type
            stmt.setElement(i, 12);
            param.setString(i, p);
            ++i;
        }

        return querySQL(stmt, param, true);
    }

}
