create table if not exists dept (id int primary key, dept_name varchar(64), leader varchar(64), parent_id int);
create table if not exists user_role (id int primary key, user_id int, role_name varchar(64), enabled int);
merge into dept key (id) values (1, 'R&D', 'Ann', null), (2, 'Web <UI>', 'Bob', 1);
merge into user_role key (id) values (1, 1, 'admin', 1), (2, 1, 'dev', 1), (3, 2, 'dev', 1), (4, 2, 'guest', 0);
