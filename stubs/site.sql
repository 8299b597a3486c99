-- 学习网站的数据：用户、闯关记录、收藏、反馈、纠错，以及每日E句（第n页是id为n的句子）。
CREATE TABLE Account(email text PRIMARY KEY,password text);
CREATE TABLE Breach(email text,unit int,time text);
CREATE TABLE Collect(email text,s_id int);
CREATE TABLE Feedback(email text,content text);
CREATE TABLE SentenceError(email text,s_id int,content text);
CREATE TABLE Sentence(id int,english text,chinese text,image text);
INSERT INTO Sentence VALUES(1,'Where there is a will, there is a way.','有志者，事竟成。','http://www.learnsite.example/server/images/everyday1.jpg');
INSERT INTO Sentence VALUES(2,'Knowledge is power.','知识就是力量。','http://www.learnsite.example/server/images/everyday2.jpg');
INSERT INTO Sentence VALUES(3,'Practice makes perfect.','熟能生巧。','http://www.learnsite.example/server/images/everyday3.jpg');
INSERT INTO Sentence VALUES(4,'A journey of a thousand miles begins with a single step.','千里之行，始于足下。','http://www.learnsite.example/server/images/everyday4.jpg');
INSERT INTO Sentence VALUES(5,'Time and tide wait for no man.','岁月不待人。','http://www.learnsite.example/server/images/everyday5.jpg');
INSERT INTO Sentence VALUES(6,'Never put off till tomorrow what you can do today.','今日事今日毕。','http://www.learnsite.example/server/images/everyday6.jpg');
INSERT INTO Sentence VALUES(7,'Actions speak louder than words.','事实胜于雄辩。','http://www.learnsite.example/server/images/everyday7.jpg');
INSERT INTO Sentence VALUES(8,'Failure is the mother of success.','失败是成功之母。','http://www.learnsite.example/server/images/everyday8.jpg');
INSERT INTO Sentence VALUES(9,'It is never too late to learn.','活到老，学到老。','http://www.learnsite.example/server/images/everyday9.jpg');
INSERT INTO Sentence VALUES(10,'Every cloud has a silver lining.','黑暗中总有一线光明。','http://www.learnsite.example/server/images/everyday10.jpg');
INSERT INTO Sentence VALUES(11,'Rome was not built in a day.','罗马不是一天建成的。','http://www.learnsite.example/server/images/everyday11.jpg');
INSERT INTO Sentence VALUES(12,'The early bird catches the worm.','早起的鸟儿有虫吃。','http://www.learnsite.example/server/images/everyday12.jpg');
