-- What the entities don't make; the department and warrant views replace the tables made from their entities.
-- The barcodes that a scan can name, with the entity each belongs to.
create or replace view EADEMO_BARCODES as
select ID, BARCODE, 'eademo_PackageAttachment' as CLASS_NAME from EADEMO_PACKAGE_ATTACHMENT where BARCODE is not null and DELETE_TS is null
union all
select ID, BARCODE, 'eademo_PaperLocation' as CLASS_NAME from EADEMO_PAPER_LOCATION where BARCODE is not null and DELETE_TS is null
union all
select ID, BARCODE, 'eademo_Employee' as CLASS_NAME from EADEMO_EMPLOYEE where BARCODE is not null and DELETE_TS is null;

-- Every department with each of its ancestors and itself as top department, LEVEL steps apart.
do $$ begin
    if exists (select 1 from information_schema.tables where table_name = 'eademo_department_hierarchy' and table_type = 'BASE TABLE') then
        drop table EADEMO_DEPARTMENT_HIERARCHY;
    end if;
end $$;
create or replace view EADEMO_DEPARTMENT_HIERARCHY as
with recursive H(DEPARTMENT_ID, CODE, PARENT_ID, TOP_DEPARTMENT_ID, LEVEL) as (
    select ID, CODE, PARENT_ID, ID, 0 from EADEMO_DEPARTMENT where DELETE_TS is null
    union all
    select H.DEPARTMENT_ID, H.CODE, H.PARENT_ID, D.PARENT_ID, H.LEVEL + 1
    from H join EADEMO_DEPARTMENT D on D.ID = H.TOP_DEPARTMENT_ID
    where D.PARENT_ID is not null
)
select md5(DEPARTMENT_ID::text || TOP_DEPARTMENT_ID::text)::uuid as ID, DEPARTMENT_ID, CODE, PARENT_ID, LEVEL,
       TOP_DEPARTMENT_ID
from H;

-- The departments that each user belongs to: the employee's main department and its department links.
do $$ begin
    if exists (select 1 from information_schema.tables where table_name = 'eademo_department_membership' and table_type = 'BASE TABLE') then
        drop table EADEMO_DEPARTMENT_MEMBERSHIP;
    end if;
end $$;
create or replace view EADEMO_DEPARTMENT_MEMBERSHIP as
select md5(M.DEPARTMENT_ID::text || E.ID::text)::uuid as ID, D.CODE, E.LOGIN, M.DEPARTMENT_ID, E.USER_ID
from (select ID as EMPLOYEE_ID, MAIN_DEPARTMENT_ID as DEPARTMENT_ID from EADEMO_EMPLOYEE where MAIN_DEPARTMENT_ID is not null
      union
      select EMPLOYEE_ID, DEPARTMENT_ID from EADEMO_EMPLOYEE_DEPARTMENT) M
join EADEMO_EMPLOYEE E on E.ID = M.EMPLOYEE_ID and E.DELETE_TS is null
join EADEMO_DEPARTMENT D on D.ID = M.DEPARTMENT_ID and D.DELETE_TS is null;


-- What each warrant that is not canceled grants: one row per employee, department, package type, operation type,
-- contract type and role (or signer type) it names. A list the warrant leaves empty gives null, which matches
-- anything; a warrant with no roles grants all roles ('_all_').
do $$ begin
    if exists (select 1 from information_schema.tables where table_name = 'eademo_security_warrant_roles' and table_type = 'BASE TABLE') then
        drop table EADEMO_SECURITY_WARRANT_ROLES;
    end if;
end $$;
create or replace view EADEMO_SECURITY_WARRANT_ROLES as
select md5(concat(W.ID, '|', E.EMPLOYEE_ID, '|', D.DEPARTMENT_ID, '|', P.PACKAGE_TYPE_ID, '|', O.OPERATION_TYPE_ID, '|',
                  C.CONTRACT_TYPE_ID, '|', R.SYSTEM_USER_ROLE_ID))::uuid as ID,
       coalesce(U.NAME, '_all_') as ROLE_NAME, W.NAME as WARRANT_NAME, W.ID as WARRANT_ID, W.START_DATE, W.END_DATE,
       E.EMPLOYEE_ID, D.DEPARTMENT_ID, P.PACKAGE_TYPE_ID, O.OPERATION_TYPE_ID, C.CONTRACT_TYPE_ID
from EADEMO_SECURITY_WARRANT W
left join EADEMO_SECURITY_WARRANT_EMPLOYEE_LINK E on E.SECURITY_WARRANT_ID = W.ID
left join EADEMO_SECURITY_WARRANT_DEPARTMENT_LINK D on D.SECURITY_WARRANT_ID = W.ID
left join EADEMO_SECURITY_WARRANT_PACKAGE_TYPE_LINK P on P.SECURITY_WARRANT_ID = W.ID
left join EADEMO_SECURITY_WARRANT_OPERATION_TYPE_LINK O on O.SECURITY_WARRANT_ID = W.ID
left join EADEMO_SECURITY_WARRANT_CONTRACT_TYPE_LINK C on C.SECURITY_WARRANT_ID = W.ID
left join EADEMO_SECURITY_WARRANT_SYSTEM_USER_ROLE_LINK R on R.SECURITY_WARRANT_ID = W.ID
left join EADEMO_SYSTEM_USER_ROLE U on U.ID = R.SYSTEM_USER_ROLE_ID
where W.CANCELED is not true;

do $$ begin
    if exists (select 1 from information_schema.tables where table_name = 'eademo_security_warrant_signer_types' and table_type = 'BASE TABLE') then
        drop table EADEMO_SECURITY_WARRANT_SIGNER_TYPES;
    end if;
end $$;
create or replace view EADEMO_SECURITY_WARRANT_SIGNER_TYPES as
select md5(concat(W.ID, '|', E.EMPLOYEE_ID, '|', D.DEPARTMENT_ID, '|', P.PACKAGE_TYPE_ID, '|', O.OPERATION_TYPE_ID, '|',
                  C.CONTRACT_TYPE_ID, '|', S.SIGNER_TYPE_ID))::uuid as ID,
       S.SIGNER_TYPE_ID, W.NAME as WARRANT_NAME, W.ID as WARRANT_ID, W.START_DATE, W.END_DATE,
       E.EMPLOYEE_ID, D.DEPARTMENT_ID, P.PACKAGE_TYPE_ID, O.OPERATION_TYPE_ID, C.CONTRACT_TYPE_ID
from EADEMO_SECURITY_WARRANT W
left join EADEMO_SECURITY_WARRANT_EMPLOYEE_LINK E on E.SECURITY_WARRANT_ID = W.ID
left join EADEMO_SECURITY_WARRANT_DEPARTMENT_LINK D on D.SECURITY_WARRANT_ID = W.ID
left join EADEMO_SECURITY_WARRANT_PACKAGE_TYPE_LINK P on P.SECURITY_WARRANT_ID = W.ID
left join EADEMO_SECURITY_WARRANT_OPERATION_TYPE_LINK O on O.SECURITY_WARRANT_ID = W.ID
left join EADEMO_SECURITY_WARRANT_CONTRACT_TYPE_LINK C on C.SECURITY_WARRANT_ID = W.ID
left join EADEMO_SECURITY_WARRANT_SIGNER_TYPE_LINK S on S.SECURITY_WARRANT_ID = W.ID
where W.CANCELED is not true;
