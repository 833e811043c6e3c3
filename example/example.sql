-- The example's source database. Run on every connection, so it only creates what is missing.
CREATE TABLE IF NOT EXISTS customers (id INT PRIMARY KEY, name VARCHAR(100), city VARCHAR(100));
CREATE TABLE IF NOT EXISTS orders (id INT PRIMARY KEY, customer_id INT REFERENCES customers(id), placed_at TIMESTAMP, status VARCHAR(20));
CREATE TABLE IF NOT EXISTS deliveries (id INT PRIMARY KEY, order_id INT REFERENCES orders(id), delivered_at TIMESTAMP);
